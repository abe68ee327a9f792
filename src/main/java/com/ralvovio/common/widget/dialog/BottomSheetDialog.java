/*
 * Material bottom sheet dialog that keeps its sheet expanded: it opens expanded, snaps back to
 * expanded whenever a drag begins unless preventCollapse is set, and sets the peek height to the
 * content's measured height on start. Content must go through setContentView so that behavior and
 * contentView are captured; show and onStart do nothing extra until then.
 */
package com.ralvovio.common.widget.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

@SuppressWarnings("unchecked")
public class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {

    private BottomSheetBehavior behavior;

    private boolean preventCollapse = false;

    private View contentView;

    public BottomSheetDialog(@NonNull final Context context) {
        super(context);
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResId) {
        // Inflates without a parent and routes to setContentView(View), so the behavior setup also
        // runs when content is given as a layout id.
        setContentView(View.inflate(getContext(), layoutResId, null));
    }

    /**
     * Views of the content set here are looked up as present.
     */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
        // After super.setContentView the view sits inside the sheet container, whose
        // BottomSheetBehavior controls the dialog's states.
        final View sheet = (View) view.getParent();
        behavior = BottomSheetBehavior.from(sheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
                // keep the sheet expanded when the user starts dragging it
                if (BottomSheetBehavior.STATE_DRAGGING == newState && !preventCollapse) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updatePeekHeight();
    }

    @Override
    public void show() {
        // behavior is null until content is set, so show then falls back to the default.
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void updatePeekHeight() {
        if (contentView == null) {
            return;
        }
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        // Measuring with 0, 0 means unspecified size in both directions, so the peek height
        // becomes the content's full natural height.
        contentView.measure(0, 0);
        behavior.setPeekHeight(contentView.getMeasuredHeight());
    }

}
