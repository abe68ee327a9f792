// Stands in for the part of the Crisp chat SDK that is missing here: the smileys of the picker.
package im.crisp.client.internal.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import im.crisp.client.Crisp;
import im.crisp.client.R;

import java.util.Arrays;
import java.util.List;

/**
 * Each constant pairs a text code with a drawable resource. getSmiledString searches for the codes
 * in declaration order.
 */
public enum SmileyList {
    SMILE(":)", R.drawable.crisp_smiley_smile),
    WINK(";)", R.drawable.crisp_smiley_wink),
    LAUGH(":D", R.drawable.crisp_smiley_laugh),
    SAD(":(", R.drawable.crisp_smiley_sad);

    private final String text;
    private final int drawableResId;

    SmileyList(String text, int drawableResId) {
        this.text = text;
        this.drawableResId = drawableResId;
    }

    public String getText() {
        return text;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    /**
     * Wraps a fresh copy from values(), so the list has a fixed size and changes to it never reach
     * the enum.
     */
    public static List<SmileyList> getList() {
        return Arrays.asList(values());
    }

    /** The text with each smiley code shown as its picture. */
    public static CharSequence getSmiledString(String text) {
        if (text == null) return null;
        Context context = Crisp.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Without a context no ImageSpan can be built, so the text comes back as a builder without
        // spans.
        if (context == null) return builder;
        for (SmileyList smiley : values()) {
            int from = 0;
            int index;
            // Searches the original String, not the builder. Spans leave the characters unchanged,
            // so the indices match. For "a :) b :)" SMILE gets spans at 2–4 and 7–9.
            while ((index = text.indexOf(smiley.text, from)) >= 0) {
                builder.setSpan(new ImageSpan(context, smiley.drawableResId), index,
                        index + smiley.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resuming after the match keeps matches of one code from overlapping and ensures
                // the loop ends.
                from = index + smiley.text.length();
            }
        }
        return builder;
    }
}
