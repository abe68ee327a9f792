package com.ralvovio.demo;

import android.os.Build;
import android.text.Html;

public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Renders server text that may carry HTML markup; null gives an empty text.
     */
    public static CharSequence format(String text) {
        if (text == null) {
            return "";
        }
        // FROM_HTML_MODE_LEGACY gives the same result as the one-argument call, so output matches
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }
}
