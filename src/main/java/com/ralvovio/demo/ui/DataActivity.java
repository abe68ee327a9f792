/*
 * Base screen that shows one Parcelable item loaded through a view model. At view setup it takes
 * an id and a ready item from the launching intent and shows the item at once if one is present.
 * It then subscribes to the view model and asks it to load by id. Each successful result replaces
 * the held item and calls onDataChanged; the view model is created lazily from the subclass's
 * generic arguments.
 */
package com.ralvovio.demo.ui;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.ViewModelProviders;

import com.ralvovio.presentation.vm.DataViewModel;
import com.ralvovio.presentation.vm.Resource;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class DataActivity<T extends Parcelable, M extends DataViewModel<T, Resource<T>>>
        extends ParentActivity {
    private T data;
    private String dataId;
    private M viewModel;

    /**
     * Called after an item arrives from the intent and after each successful load, so it may run
     * twice for one screen.
     */
    protected abstract void onDataChanged();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onInitView(Bundle bundle) {
        super.onInitView(bundle);
        if (getIntent() != null) {
            if (getIntent().hasExtra("id")) {
                setDataId(getIntent().getStringExtra("id"));
            }
            if (getIntent().hasExtra("data")) {
                setData(getIntent().getParcelableExtra("data"));
                onDataChanged();
            }
        }
        // The observer is registered before the first load so the result of loadData is not
        // missed.
        getViewModel().observerData(this, resource -> onResourceChanged(resource));

        // With no "id" extra, getDataId() is still null here and the load is requested with a null
        // id.
        loadData();
    }

    /**
     * Only Success updates the item; other resource states leave the last item and the view
     * untouched.
     */
    private void onResourceChanged(Resource resource) {
        if (resource instanceof Resource.Success) {
            setData((T) ((Resource.Success) resource).getData());
            onDataChanged();
        }
    }

    protected T getData() {
        return this.data;
    }

    protected void setData(T data) {
        this.data = data;
    }

    protected String getDataId() {
        return this.dataId;
    }

    protected void setDataId(String str) {
        this.dataId = str;
    }

    protected void loadData() {
        getViewModel().loadData(getDataId());
    }

    protected M getViewModel() {
        if (this.viewModel == null) {
            // The view model class is taken from the subclass's type arguments
            Class cls = null;
            // The cast needs getClass() to extend DataActivity directly with concrete classes as
            // its arguments; if several argument names contain "ViewModel", the last one wins.
            for (Type type : ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()) {
                Class cls2 = (Class) type;
                if (cls2.getName().contains("ViewModel")) {
                    cls = cls2;
                }
            }
            this.viewModel = (M) ViewModelProviders.of(this).get(cls);
        }
        return this.viewModel;
    }
}
