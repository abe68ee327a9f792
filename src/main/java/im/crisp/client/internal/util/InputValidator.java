// Stands in for the part of the Crisp chat SDK that is missing here: input checks and text styling.
package im.crisp.client.internal.util;

import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Patterns;

import im.crisp.client.internal.utils.TextFormatter;

public final class InputValidator {
    private InputValidator() {
    }

    /**
     * Both checks trim the text first, so surrounding spaces still pass. Null is never valid.
     */
    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isValidPhone(String text) {
        return text != null && Patterns.PHONE.matcher(text.trim()).matches();
    }

    /** Text with *bold* parts (between asterisks) shown bold. */
    public static CharSequence styleText(String text) {
        return TextFormatter.format(text);
    }

    /** Text with its web addresses made into links. */
    public static CharSequence linkify(String text) {
        // Links email addresses as well as web addresses.
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return spannable;
    }
}
