// Stands in for the part of the Crisp chat SDK that is missing here: SDK facts and small unit helpers.
package im.crisp.client.internal.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import im.crisp.client.Crisp;

import java.util.Date;

public final class SdkInfo {
    public static final String DEFAULT_ORIGIN = "chat";
    /** Date keys of message groups that show no date row (the system messages). */
    public static final Date HEADERLESS_DATE = new Date(0L);
    public static final Date HEADERLESS_DATE_ALT = new Date(1L);

    private static final String VERSION = "1.0.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static float dpToPx(float dp) {
        Context context = Crisp.getContext();
        // Without a context it uses the system display metrics. For example, at density 2.0, 8 dp
        // gives 16 px.
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static boolean isRtl() {
        Context context = Crisp.getContext();
        // False when there is no context.
        return context != null && context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private static int getId(String name, String type) {
        Context context = Crisp.getContext();
        // Returns 0 when there is no context, or when no resource of that name and type exists.
        return context != null ? context.getResources().getIdentifier(name, type, context.getPackageName()) : 0;
    }
}
