/*
 * Shows a typing indicator: three dot views inside a theme-colored card bounce one after another
 * in an endless loop. Nothing animates on its own, because the card color is applied and the
 * animators are created only when startAnimation runs.
 */
package im.crisp.client.ui.message;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.cardview.widget.CardView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.Theme;

/**
 * ViewHolder for compose (dots) message rows.
 */
final class ComposeDotsViewHolder extends MessageHolder {

    private final CardView cardView;
    private final View dot1;
    private final View dot2;
    private final View dot3;


    ComposeDotsViewHolder(final View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.card_message);
        dot1 = itemView.findViewById(R.id.compose_dot_1);
        dot2 = itemView.findViewById(R.id.compose_dot_2);
        dot3 = itemView.findViewById(R.id.compose_dot_3);
    }

    private void applyCardColor() {
        cardView.setCardBackgroundColor(Theme.ThemeColor.getThemeColor().getRegular());
    }

    @Override
    /* package */ void setAligned(boolean aligned) {
        super.setAligned(aligned);

        // Coming after the superclass call, this leaves the avatar hidden for either alignment,
        // and INVISIBLE rather than GONE keeps the avatar's layout space.
        avatar.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the animation of the compose dots.
     */
    public final void startAnimation() {
        applyCardColor();

        // In each 1500 ms cycle a dot rests for the first half (750 ms), rises 5 px (negative
        // translationY) by 1125 ms, then drops back to 0 at 1500 ms.
        final PropertyValuesHolder jump = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0F, 0F),
                Keyframe.ofFloat(0.5F, 0F),
                Keyframe.ofFloat(0.75F, -5F),
                Keyframe.ofFloat(1.0F, 0F)
        );

        final ObjectAnimator animDot1 = ObjectAnimator.ofPropertyValuesHolder(dot1, jump);
        animDot1.setDuration(1500);
        animDot1.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator animDot2 = ObjectAnimator.ofPropertyValuesHolder(dot2, jump);
        animDot2.setDuration(1500);
        // Start delays of 250 and 500 ms apply only before the first cycle, so on every repeat the
        // three dots stay a sixth and a third of a cycle apart, giving a left-to-right wave.
        animDot2.setStartDelay(250);
        animDot2.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator animDot3 = ObjectAnimator.ofPropertyValuesHolder(dot3, jump);
        animDot3.setDuration(1500);
        animDot3.setStartDelay(500);
        animDot3.setRepeatCount(ValueAnimator.INFINITE);

        animDot1.start();
        animDot2.start();
        animDot3.start();
    }
}
