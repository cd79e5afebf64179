package com.telridex.tjxapp.base;

import com.telridex.tjxapp.utils.RetrofitUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The presenter of a screen. Nothing in the screens creates one: BaseMVPActivity and BaseMVPFragment build it
 * from their second type argument, attach the screen as the view and detach it when the screen is destroyed.
 * The view is held weakly; requests in flight hold the same reference, so they see it cleared on detach.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected WeakReference<V> mViewRef;

    /**
     * Keeps the view and then lets the presenter take its services.
     */
    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
        initServices();
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
        }
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public boolean viewIsNotNull() {
        return getView() != null;
    }

    /**
     * Presenters take their Retrofit services here (after calling super).
     */
    protected void initServices() {
    }

    public <S> S getService(Class<S> cls) {
        return RetrofitUtils.getInstance().getService(cls);
    }

    /**
     * Builds the presenter named by the second type argument that {@code owner}'s class gives to {@code base}
     * (BaseMVPActivity or BaseMVPFragment) and attaches {@code owner} as its view.
     */
    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P create(Object owner, Class<?> base) {
        Class<?> cls = owner.getClass();
        Type type = cls.getGenericSuperclass();
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base)) {
            cls = cls.getSuperclass();
            type = cls.getGenericSuperclass();
        }
        Type p = ((ParameterizedType) type).getActualTypeArguments()[1];
        try {
            P presenter = (P) ((Class<?>) p).newInstance();
            presenter.attachView((BaseView) owner);
            return presenter;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("cannot create the presenter " + p, e);
        }
    }
}
