// Stands in for the part of the Crisp chat SDK that is missing here: text styling of labels.
package im.crisp.client.internal.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

public final class TextFormatter {
    private TextFormatter() {
    }

    /** Text with the parts between asterisks shown bold, the asterisks removed. */
    public static CharSequence format(String text) {
        // Null in gives null out.
        if (text == null) return null;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean bold = false;
        // Limit -1 keeps empty parts, so plain and bold parts keep alternating. "a*b*c" gives
        // "abc" with "b" bold. An unmatched "a*b" leaves "b" bold to the end.
        for (String part : text.split("\\*", -1)) {
            int start = builder.length();
            builder.append(part);
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            bold = !bold;
        }
        return builder;
    }
}
