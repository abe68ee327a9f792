package com.romainpiel.shimmer;

/**
 * For views with a shimmer toggle. The setup callback runs once, when the shimmer is first
 * started.
 */
public interface ShimmerViewBase {

    boolean isShimmering();

    /**
     * Toggles the highlight. Turning it on does not start it before the view has a size.
     */
    void setShimmering(boolean isShimmering);

    /**
     * The callback fires at the set-up point that isSetUp reports.
     */
    void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback callback);

    /**
     * True once the setup callback point has passed, i.e. the view has its size.
     */
    boolean isSetUp();
}
