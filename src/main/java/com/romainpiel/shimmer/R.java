package com.romainpiel.shimmer;

public final class R {

    public static final class styleable {
        public static final int[] ShimmerView = new int[] {
                0x7f0402e8
        };

        public static final int ShimmerView_reflectionColor = 0;
    }
}
