/*
 * Base RxJava 1 subscriber for BaseResponse calls, holding the view weakly so that screens already
 * collected are skipped. onStart may show a progress dialog and records the start time. onNext
 * passes a successful payload to onSuccess on the main handler and sends failures to
 * onStatusError. onCompleted and onError end list load-more and dismiss the dialog, and onError
 * turns network exceptions into messages through onRequestError. Subclasses implement onSuccess
 * and may override onRequestError or onStatusError.
 */
package com.telridex.tjxapp.utils;

import android.os.Looper;

import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.BaseView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * 用responseSubscriber来处理订阅者，出错以及完成之后的事情
 * 写先来处理，后来的处理直接override其他逻辑基本不用变。
 */

public abstract class ResponseSubscriber<T> extends Subscriber<BaseResponse<T>> {
    /**
     * A weak reference does not keep the view alive, so every use checks viewIsNotNull first.
     */
    private WeakReference<? extends BaseView> weakReference;
    private String loadingText = "";

    private long startTime;
    private boolean mIsShowDialog;
    /**
     * Decides whether a 401 status in onStatusError calls AppUtils.logout.
     */
    private final boolean isJumpLogin;

    /**
     * @param baseView       弱引用
     * @param showLoading    是否展示加载dialog
     * @param loadingText    加载text
     * @param isShouldLogout 决定是否在401的时候跳转重登录
     */
    public ResponseSubscriber(WeakReference<? extends BaseView> baseView, boolean showLoading,
                              String loadingText, boolean isShouldLogout) {
        weakReference = baseView;
        this.loadingText = loadingText;
        mIsShowDialog = showLoading;
        isJumpLogin = isShouldLogout;
    }

    public ResponseSubscriber(WeakReference<? extends BaseView> baseView) {
        // Defaults: show the dialog, use the standard loading text and log out on 401.
        this(baseView, true);
    }

    public ResponseSubscriber(WeakReference<? extends BaseView> baseView, boolean showLoading) {
        this(baseView, showLoading, "正在加载中...", true);
    }
    public ResponseSubscriber(WeakReference<? extends BaseView> baseView, boolean showLoading, boolean isShouldLogout) {
        this(baseView, showLoading, "正在加载中...", isShouldLogout);
    }

    @Override
    public void onStart() {
        // The dialog is shown only if the view is alive, the text is non-empty and showLoading was
        // true.
        if (viewIsNotNull() && StringUtils.isNotEmpty(loadingText) && mIsShowDialog) {
            weakReference.get().showProgressDialog(loadingText);
        }
        // onNext uses this timestamp to choose the delay before onSuccess.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onCompleted() { // 后onNext
        loadCompleted();
        if (viewIsNotNull()) {
            weakReference.get().dismissDialog();
        }
    }

    @Override
    public void onError(Throwable e) { //  由于网络问题，或者程序问题等error,网络链接中断，把所有的error 自定义分类
        e.printStackTrace();
        LogUtils.e(e.getMessage());
        loadCompleted();
        if (viewIsNotNull()) {
            weakReference.get().dismissDialog();
        }
        // Timeouts and refused connections get the same message; an unknown host gets the
        // no-network message.
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            LogUtils.i("网络错误" + Looper.myLooper() + "---" + viewIsNotNull());
            onRequestError("连接超时,请重试");
        } else if (e instanceof UnknownHostException) {
            onRequestError("您的网络有问题,请连接网络后重试");
        } else if (e instanceof HttpException) {
            HttpException htex = (HttpException) e;
            LogUtils.i("CODE = " + htex.code());
            // For example, 503 gives the server-error message and 404 the maintenance message;
            // other HTTP codes, such as 400, and all other exception types show nothing.
            if (htex.code() >= 500) {
                onRequestError("服务器开小差了~");
            } else if (htex.code() == 404) {
                onRequestError("服务器正在维护中.~");
            }
        }
        if (viewIsNotNull()) {
            weakReference.get().dismissDialog();
        }
    }

    public void onRequestError(String msg) {
        if (viewIsNotNull()) {
            weakReference.get().showMessage(msg);
        }
    }

    @Override
    public void onNext(final BaseResponse<T> baseResponse) {
        // Returns before dismissDialog; onCompleted still dismisses it later.
        if (baseResponse == null) {
            ToastUtils.getInstance().show("数据错误,请稍后重试");
            return;
        }
        long endTime = System.currentTimeMillis();
        long dTime = endTime - startTime;
        // This is a flat 200 ms, not the time remaining: a reply after 150 ms waits 200 ms more,
        // while one after 350 ms waits 0.
        long delay = dTime > 200 ? 0 : 200;
        if (baseResponse.isSuccess()) {
            // onSuccess always runs on the main thread, after the dismissDialog below, and it may
            // also run after onCompleted.
            BaseApplication.getMainHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        onSuccess(baseResponse.getContent());
                        }
                    }, delay);
        } else {
            // Unlike onSuccess, the status error is handled at once on the thread that called
            // onNext.
            onStatusError(baseResponse);
        }
        if (viewIsNotNull()) {
            weakReference.get().dismissDialog();
        }
    }

    public abstract void onSuccess(T t);

    public void onStatusError(BaseResponse<T> baseResponse) {
        if (baseResponse == null) {
            ToastUtils.getInstance().show("数据返回错误");
            return;
        }
        // A 401 logs out only when isJumpLogin is set; 501 and 502 are ignored silently; any other
        // code shows the server's message as a toast.
        switch (baseResponse.getCode()) {
            case 401:
                if (isJumpLogin) {
                    AppUtils.logout();
                }
                break;
            case 501:
            case 502:
                break;
            default:
                ToastUtils.getInstance().show(baseResponse.getMessage());
        }
    }

    public boolean viewIsNotNull() {
        return weakReference != null && weakReference.get() != null;
    }

    /**
     * 针对于{@link BaseListView}，结束加载更多
     */
    private void loadCompleted() {
        if (viewIsNotNull()) {
            BaseView baseView = weakReference.get();
            // Only views that implement BaseListView and have an adapter get their load-more
            // ended.
            if (baseView instanceof BaseListView) {
                BaseListView baseListView = (BaseListView) baseView;
                if (baseListView.getAdapter() != null) {
                    baseListView.getAdapter().loadMoreCompleted();
                }
            }
        }
    }
}
