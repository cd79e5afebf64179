/*
 * Bound service that watches for new screenshots and passes each image path to every registered
 * callback. onCreate builds the callback list and the ScreenShotListenManager, then starts
 * listening. onDestroy stops listening. Clients in the same process bind, cast the binder to
 * LocalBinder, call getService and then addCallBack, which works only after onCreate has created
 * the list.
 */
package com.telridex.tjxapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telridex.tjxapp.utils.ScreenShotListenManager;

import java.util.LinkedList;

public class ScreenShotService extends Service {
    public LocalBinder mBinder = new LocalBinder();
    private ScreenShotListenManager mScreenShotListenManager;
    private LinkedList<OnShotCallBack> mOnShotCallBacks;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mOnShotCallBacks = new LinkedList<>();
        mScreenShotListenManager = ScreenShotListenManager.newInstance(this);
        mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Iterating over a copy lets a callback add or remove callbacks during dispatch
                // without a ConcurrentModificationException on the live list.
                for (OnShotCallBack callBack : new LinkedList<>(mOnShotCallBacks)) callBack.onCallBack(imagePath);
            }
        });
        mScreenShotListenManager.startListen();
    }

    @Override
    public void onDestroy() {
        mScreenShotListenManager.stopListen();
        super.onDestroy();
    }

    /**
     * Duplicates are judged by equals and ignored, so a listener is called once per shot however
     * often it registers.
     */
    public void addCallBack(OnShotCallBack onShotCallBack) {
        if (!mOnShotCallBacks.contains(onShotCallBack))
            mOnShotCallBacks.add(onShotCallBack);
    }

    public void removeCallBack(OnShotCallBack onShotCallBack) {
        mOnShotCallBacks.remove(onShotCallBack);
    }

    public class LocalBinder extends Binder {
        public ScreenShotService getService() {
            return ScreenShotService.this;
        }
    }

    public interface OnShotCallBack {
        void onCallBack(String imagePath);
    }
}
