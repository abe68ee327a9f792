/*
 * Adds an abstract loadData(String) entry point to BaseViewModel for subclasses to implement.
 */
package com.ralvovio.presentation.vm;

import android.app.Application;

public abstract class DataViewModel<T, R extends Resource<T>> extends BaseViewModel<T, R> {

    public DataViewModel(Application application) {
        super(application);
    }

    public abstract void loadData(String param);

}
