package com.romainpiel.shimmer;

/**
 * For views with a shimmer toggle. The setup callback runs once, when the shimmer is first
 * started.
 */
public interface Shimmer {

    boolean isShimmering();

    void setShimmering(boolean isShimmering);

    void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback animationHappyDecider);
}
