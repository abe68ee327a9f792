// Stands in for android.webkit.safe.SafeWebView (not served): a plain WebView with the constructors CustomWebView uses.
package android.webkit.safe;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
