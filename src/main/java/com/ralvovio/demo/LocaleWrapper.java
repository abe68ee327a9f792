package com.ralvovio.demo;

import android.content.Context;

public final class LocaleWrapper {

    private LocaleWrapper() {
    }

    /**
     * The app keeps no locale of its own, so the context keeps the system locale.
     */
    public static Context wrap(Context context) {
        // Returns the same instance it was given.
        return context;
    }
}
