/*
 * Checks the installed app version against the server and, when a newer build exists, shows an
 * update dialog that can start an APK download. The installed versionCode is read from
 * PackageManager twice: once to send the request and again to compare with the response. Whether
 * the user can dismiss the dialog depends on the response's force flag.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Version;
import com.telridex.tjxapp.mvp.view.MainView;
import com.telridex.tjxapp.network.service.AppService;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.DownloadUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.ToastUtils;

public class MainPresenter extends BasePresenter<MainView> {

    private AppService mAppService;

    @Override
    protected void initServices() {
        super.initServices();
        mAppService = getService(AppService.class);
    }

    /**
     * The installed versionCode is sent as a string, with platform "android". An update dialog
     * appears only when the server's last version code is greater than the installed one.
     */
    public void checkVersion() {
        try {
            // Appending "" turns the int into a string, so 10 is sent as "10". A
            // NameNotFoundException here is printed and no request is made.
            String versionCode = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode+"";
            mAppService.checkVersion(versionCode, "android")
                    .compose(RetrofitUtils.thread2Main())
                    .subscribe(new ResponseSubscriber<Version>(mViewRef,false) {
                        @Override
                        public void onSuccess(final Version o) {
                            try {
                                PackageInfo packageInfo =  BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
                                ToastUtils.getInstance().show(o.getLastVersionCode() +"-----"+packageInfo.versionCode);
                                // With a server code of 12 and an installed code of 10 the dialog
                                // is built; an equal or lower server code shows only the toast
                                // above.
                                if (o.getLastVersionCode() > packageInfo.versionCode) {

                                    // mViewRef.get() is cast to Activity here and to Context in
                                    // the click handler, so the view must be an Activity.
                                    AlertDialogCompat alert = AlertDialogCompat.newInstance((Activity) mViewRef.get());
                                    alert.setmsg(o.getDescription());
                                    alert.setTitle("发现新版本");
                                    alert.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadUtils downloadUtils = new DownloadUtils((Context) mViewRef.get());
                                            // The download name joins the package name and the
                                            // server's last version string with no separator.
                                            downloadUtils.downloadAPK(o.getUrl(), BaseApplication.getInstance().getPackageName() + o.getLastVersion(), o.getDescription());
                                            ToastUtils.getInstance().show("更新");
                                        }
                                    });
                                    // setCancelable(false) is applied, and for a forced update no
                                    // negative button is added, which leaves update as the only
                                    // button.
                                    alert.setCancelable(false);
                                    if (!o.isForce()) {
                                        alert.setNegativeButton("下次再说", null);
                                    }
                                    alert.show();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
