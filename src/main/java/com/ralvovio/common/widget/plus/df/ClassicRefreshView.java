/*
 * Shows a pull-to-load indicator made of a status label, an arrow and a progress bar, driven
 * through the RefreshHeader callbacks. onPull switches between the pull and release labels around
 * a percent of 1 and turns the arrow with one of two rotate animations, using rotated so that each
 * animation starts only when the threshold is crossed. onRefreshing, onComplete and onReset hide
 * the arrow and clear rotated, so the next pull starts from an unturned arrow. The setters replace
 * the default labels, and a new label appears only when a later callback writes the status text.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvovio.common.widget.plus.RefreshHeader;
import com.ralvovio.demo.AppResources;

public class ClassicRefreshView extends FrameLayout implements RefreshHeader {
    /**
     * True while the arrow has been turned by rotateUpAnim; it lets onPull play each animation
     * once per threshold crossing instead of on every pull event.
     */
    private boolean rotated = false;

    private CharSequence completeStr = "加载完成";
    private CharSequence refreshingStr = "加载中...";
    private CharSequence pullStr = "上拉加载更多";
    private CharSequence releaseStr = "松开加载更多";

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    private TextView statusText;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    public ClassicRefreshView(final Context context) {
        this(context, null);
    }

    public ClassicRefreshView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        rotateUpAnim = AnimationUtils.loadAnimation(context, AppResources.ResAnim.plus_rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(context, AppResources.ResAnim.plus_rotate_down);

        // Inflated without a parent, so layout attributes on the layout's root are dropped and
        // addView gives the view this FrameLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.plus_layout_classic_refresh, null);
        addView(view);

        // These lookups search the child added just above, so they must come after addView.
        statusText = findViewById(AppResources.ResId.tvRefresh);
        arrowImage = findViewById(AppResources.ResId.ivArrow);
        progressBar = findViewById(AppResources.ResId.progressbar);
    }

    public CharSequence getReleaseStr() {
        return releaseStr;
    }

    public void setReleaseStr(CharSequence releaseStr) {
        this.releaseStr = releaseStr;
    }

    public CharSequence getPullStr() {
        return pullStr;
    }

    public void setPullStr(CharSequence pullStr) {
        this.pullStr = pullStr;
    }

    public CharSequence getRefreshingStr() {
        return refreshingStr;
    }

    public void setRefreshingStr(CharSequence refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    public CharSequence getCompleteStr() {
        return completeStr;
    }

    public void setCompleteStr(CharSequence completeStr) {
        this.completeStr = completeStr;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onReset() {
        rotated = false;

        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
        rotated = false;

        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        statusText.setText(completeStr);
    }

    @Override
    public void onRefreshing() {
        rotated = false;

        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        statusText.setText(refreshingStr);
    }

    @Override
    public void onPull(float percent) {
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // A percent below 1 means the pull has not reached the trigger distance. For example, 0.6
        // shows pullStr and, only if the arrow was turned, plays rotateDownAnim once; 1.2 shows
        // releaseStr and plays rotateUpAnim only on the first call past 1.
        if (percent < 1) {
            if (rotated) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateDownAnim);
                rotated = false;
            }

            statusText.setText(pullStr);
        } else {
            statusText.setText(releaseStr);

            if (!rotated) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnim);
                rotated = true;
            }
        }

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeader) {
        // When the view is used as a footer the arrow is turned 180 degrees; a later call with
        // true does not turn it back.
        if (!isHeader) {
            arrowImage.setRotation(180);
        }
    }
}
