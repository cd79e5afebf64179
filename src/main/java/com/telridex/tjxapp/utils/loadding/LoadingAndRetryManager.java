/*
 * Wraps a content view in a new FrameLayout that takes its place in the parent, adds loading,
 * retry and empty pages to the same frame, and switches which one is visible. The listener
 * supplies custom layouts, where 0 keeps the built-in view, and then receives each page to attach
 * actions. A new manager starts on the content.
 */
package com.telridex.tjxapp.utils.loadding;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Puts a screen's content (an Activity's whole layout, or one view) in a frame together with a loading, a retry
 * and an empty page, and shows one of the four at a time.
 */
public class LoadingAndRetryManager {

    private final View mContentView;
    private final View mLoadingView;
    private final View mRetryView;
    private final View mEmptyView;

    public static LoadingAndRetryManager generate(Object activityOrView, OnLoadingAndRetryListener listener) {
        return new LoadingAndRetryManager(activityOrView, listener);
    }

    private LoadingAndRetryManager(Object target, OnLoadingAndRetryListener listener) {
        if (target instanceof Activity) {
            // For an Activity, the content is the first child of android.R.id.content, the root
            // set by setContentView, so that must already have been called.
            target = ((ViewGroup) ((Activity) target).findViewById(android.R.id.content)).getChildAt(0);
        }
        mContentView = (View) target;
        Context context = mContentView.getContext();
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        // The frame gets the content's old index and layout params, so siblings and layout rules
        // see no difference.
        int index = parent.indexOfChild(mContentView);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        parent.removeView(mContentView);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, lp);
        // Inside the frame the content fills it, since its original params now belong to the
        // frame.
        frame.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout loading = new FrameLayout(context);
        loading.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingView = page(frame, listener.generateLoadingLayoutId(), loading);
        mRetryView = page(frame, listener.generateRetryLayoutId(), text(context, "加载失败，点击重试"));
        mEmptyView = page(frame, listener.generateEmptyLayoutId(), text(context, "暂无数据"));
        // Each event hook receives the final page view, whether inflated from the listener's
        // layout or built in.
        listener.setLoadingEvent(mLoadingView);
        listener.setRetryEvent(mRetryView);
        listener.setEmptyEvent(mEmptyView);
        showContent();
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    /**
     * The screen's own layout for a page, else the built-in view, added to the frame.
     */
    private static View page(FrameLayout frame, int layoutId, View builtIn) {
        if (layoutId != 0) {
            // Inflating against the frame without attaching gives the layout FrameLayout params
            // from its XML root; the view is added just below.
            builtIn = LayoutInflater.from(frame.getContext()).inflate(layoutId, frame, false);
        } else {
            builtIn.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        frame.addView(builtIn);
        return builtIn;
    }

    private void show(View shown) {
        for (View view : new View[]{mContentView, mLoadingView, mRetryView, mEmptyView}) {
            // Exactly one view is VISIBLE. GONE rather than INVISIBLE means hidden pages take no
            // space and no touches.
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }

    public void showContent() {
        show(mContentView);
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void showRetry() {
        show(mRetryView);
    }

    public void showEmpty() {
        show(mEmptyView);
    }
}
