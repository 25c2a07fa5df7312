/*
 * Generic base that holds a view and a model for a presenter. detachView clears only the view, so
 * getView returns null afterwards until setView is called again.
 */
package com.veltatra.client.ads.internals.presenter.base;

import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;

public abstract class BasePresenter<V extends AdView, M extends AdRequestModel> {

    private V view;
    private M model;

    public void setView(V view) {
        this.view = view;
    }

    public void setModel(M model) {
        this.model = model;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

}
