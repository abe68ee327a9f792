/*
 * A native bridge whose one method page scripts call with an action name and a data string,
 * dispatching it to finish the hosting Activity or to open an external app through an intent.
 */
package com.ralvovio.demo.widget.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JsNativeInterfaceImpl {

    private Context context;

    /**
     * Package-private; the context comes from CustomWebView and decides whether the close action
     * can finish anything.
     */
    JsNativeInterfaceImpl(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void jsCallback(String action,String data){
        // An unknown action does nothing, and a null action throws from the string switch.
        switch (action){
            case "close":{
                // Only an Activity context can be finished; with any other context, close is
                // ignored.
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
                break;
            }
            case "alipay":{
                String alipayqr = "alipays://platformapi/startapp?saId=10000007&qrcode=";
                // Uri.encode escapes the data so it stays a single query value appended after
                // qrcode=.
                String openUri = alipayqr + Uri.encode(data);
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(openUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "wechat":{
                try {
                    Intent intent = new  Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");

                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    // Starts the named package's launcher activity explicitly; if that app is
                    // absent, the exception is only printed.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            default:
                break;
        }
    }
}
