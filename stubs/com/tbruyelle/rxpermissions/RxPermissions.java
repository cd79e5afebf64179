// Stand-in for RxPermissions 0.8.x on RxJava 1 (not served here): asks the platform for runtime permissions
// through ShadowActivity and emits true only if all of them are granted.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static RxPermissions sInstance;
    private final Context mContext;
    private final SparseArray<PublishSubject<Boolean>> mPending = new SparseArray<>();
    private int mNextId;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RxPermissions getInstance(Context context) {
        if (sInstance == null) sInstance = new RxPermissions(context);
        return sInstance;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Before Android M this emits whatever the check gave, which can be false, whereas the
        // library reports true there; and the dialog starts as soon as request is called, not when
        // the result is subscribed to.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return Observable.just(granted);
        PublishSubject<Boolean> subject = PublishSubject.create();
        int id = mNextId++;
        mPending.put(id, subject);
        mContext.startActivity(new Intent(mContext, ShadowActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ShadowActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(ShadowActivity.EXTRA_ID, id));
        return subject;
    }

    void onResult(int id, boolean granted) {
        PublishSubject<Boolean> subject = mPending.get(id);
        if (subject == null) return;
        mPending.remove(id);
        subject.onNext(granted);
        subject.onCompleted();
    }
}
