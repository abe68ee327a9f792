/*
 * Default pull-to-refresh header built by PlusDefaultFrameLayout, using the label, arrow and
 * progress layout, with its labels loaded from string resources. onPull turns the arrow up once
 * the pull percent reaches 1 and back down when it falls below 1, tracking the turn in rotated.
 * onRefreshing shows the progress bar, while onComplete and onReset hide the arrow and clear
 * rotated.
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

class PlusDefaultHeaderView extends FrameLayout implements RefreshHeader {
    /**
     * True while the arrow is turned up; it keeps onPull from restarting an animation on every
     * pull event.
     */
    private boolean rotated = false;

    /**
     * English fallbacks that the constructor overwrites from string resources.
     */
    private CharSequence completeStr = "COMPLETE";
    private CharSequence refreshingStr = "REFRESHING";
    private CharSequence pullStr = "PULL TO REFRESH";
    private CharSequence releaseStr = "RELEASE TO REFRESH";

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    private TextView statusText;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    public PlusDefaultHeaderView(final Context context) {
        this(context, null);
    }

    public PlusDefaultHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        rotateUpAnim = AnimationUtils.loadAnimation(context, AppResources.ResAnim.plus_rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(context, AppResources.ResAnim.plus_rotate_down);

        // Inflated without a parent, so attributes on the layout's root are dropped and addView
        // applies this FrameLayout's defaults.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.ResLayout.plus_layout_classic_refresh, null);
        addView(view);


        // The lookups search the child added just above, so they must come after addView.
        statusText = findViewById(AppResources.ResId.tvRefresh);
        arrowImage = findViewById(AppResources.ResId.ivArrow);
        progressBar = findViewById(AppResources.ResId.progressbar);

        //init string
        refreshingStr = getResources().getString(AppResources.ResString.cube_ptr_refreshing);
        releaseStr = getResources().getString(AppResources.ResString.cube_ptr_release_to_refresh);
        completeStr = getResources().getString(AppResources.ResString.cube_ptr_refresh_complete);
        pullStr = getResources().getString(AppResources.ResString.cube_ptr_pull_down);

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

        // Below 1 the pull is short of the trigger distance. For example, 0.6 shows pullStr and
        // plays rotateDownAnim only if the arrow was turned; 1.2 shows releaseStr and starts
        // rotateUpAnim only on the first call at or past 1.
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
        // As a footer the arrow is turned 180 degrees; passing true later leaves it turned.
        if (!isHeader) {
            arrowImage.setRotation(180);
        }
    }
}
