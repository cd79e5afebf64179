/*
 * Base Rx subscriber for BaseResponse results that drives an activity's loading dialog and turns
 * outcomes into callbacks or toasts. onStart shows the dialog. onNext either posts onSuccess with
 * the content to the main handler 300 ms later or passes a failed status to onStatusError, and
 * onError maps network and HTTP exceptions to fixed messages. The activity is held softly, so
 * every dialog call first checks it is still there.
 */
package com.telridex.tjxapp.utils;

import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.base.BaseResponse;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * 所有网络请求的Subscriber的基类
 *
 */
public abstract class SimpleResponseSubscriber<T> extends Subscriber<BaseResponse<T>> {

    private SoftReference<BaseActivity> softReference;
    private final boolean isShowLoading;

    public SimpleResponseSubscriber(BaseActivity baseActivity) {
        this(baseActivity, true);
    }

    public SimpleResponseSubscriber(BaseActivity baseActivity, boolean isShowLoading) {
        this.softReference = new SoftReference(baseActivity);//用软引用防止内存泄漏
        this.isShowLoading = isShowLoading;
    }

    /**
     * 请求成功分发到主线程执行的回调
     */
    public abstract void onSuccess(final T content);

    /**
     * 对服务器状态做出错误时的回调
     */
    public void onStatusError(BaseResponse<T> tBaseResponse) {

        // 401 logs the user out, 501 and 502 stay silent, and any other code shows the server's
        // message as a toast; subclasses may override this.
        final int code = tBaseResponse.getCode();

        switch (code) {
            case 401:
                AppUtils.logout();
                break;
            case 501:
            case 502:
                break;
            default:
                ToastUtils.getInstance().show(tBaseResponse.getMessage());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShowLoading) {
            if (viewIsNotNull()) {
                softReference.get().showProgressDialog("加载中...");
            }
        }

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // The dialog is dismissed on every error, whether or not isShowLoading was set.
        if (viewIsNotNull()) {
            softReference.get().dismissDialog();
        }
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            onRequestError("连接超时,请重试");
        } else if (e instanceof UnknownHostException) {
            onRequestError("您的网络有问题,请连接网络后重试");
        } else if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            exception.code();
            // 5xx gives the server-error toast and 404 the maintenance toast. Other HTTP codes,
            // such as 400 or 403, and other exception types show nothing.
            if (exception.code() >= 500) {
                onRequestError("服务器开小差了~");
            } else if (exception.code() == 404) {
                onRequestError("服务器维护中~");
            }
        }
    }

    private boolean viewIsNotNull() {
        return softReference.get() != null;
    }

    /**
     * 网络请求发生错误的提示
     */
    private void onRequestError(String errorString) {
        ToastUtils.getInstance().show(errorString);
    }

    /**
     * 请求结果分发回调
     */
    @Override
    public void onNext(final BaseResponse<T> tBaseResponse) {
        if (tBaseResponse != null) {
            if (tBaseResponse.isSuccess()) {
                // onSuccess runs on the main thread 300 ms later, after the dialog below has
                // already been dismissed.
                BaseApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(tBaseResponse.getContent());
                    }
                }, 300);


            } else {
                onStatusError(tBaseResponse);
            }
        }
        // A null response skips both callbacks but still dismisses the dialog.
        if (isShowLoading) {
            if (viewIsNotNull()) {
                softReference.get().dismissDialog();
            }
        }
    }
}
