package com.telridex.tjxapp.utils.loadding;

import android.view.View;

/**
 * What a screen gives its LoadingAndRetryManager: the retry page's action, and optionally its own layouts for the
 * loading, retry and empty pages (0 keeps the built-in page) and actions on them.
 */
public abstract class OnLoadingAndRetryListener {

    public abstract void setRetryEvent(View retryView);

    public void setLoadingEvent(View loadingView) {
    }

    public void setEmptyEvent(View emptyView) {
    }

    public int generateLoadingLayoutId() {
        return 0;
    }

    public int generateRetryLayoutId() {
        return 0;
    }

    public int generateEmptyLayoutId() {
        return 0;
    }
}
