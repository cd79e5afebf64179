/*
 * Backs the personal data screen with five server actions over four services: logout, region list,
 * head image upload, single-field profile update and default venue lookup. Each method sends one
 * request and composes it with RetrofitUtils.thread2Main. On success it passes the result to
 * PersonalDataView when viewIsNotNull holds; logout instead hands off to AppUtils.logout. The
 * service fields are set only in initServices, which therefore has to run before any other method.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.view.PersonalDataView;
import com.telridex.tjxapp.network.service.AppService;
import com.telridex.tjxapp.network.service.UploadService;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PersonalDataPresenter extends BasePresenter<PersonalDataView> {
    private UserService mUserService;
    private AppService mAppService;
    private UploadService mUploadService;
    private VenueService mVenueService;

    public void logout() {
        mUserService.logout()
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {
                        // The local logout runs only after the server confirms it. Unlike the
                        // other callbacks here, it is not guarded by viewIsNotNull.
                        AppUtils.logout();
                    }
                });
    }

    public void getRegions() {
        mAppService.getRegion()
                .compose(RetrofitUtils.<ArrayList<City>>thread2Main())
                .subscribe(new ResponseSubscriber<ArrayList<City>>(mViewRef) {
                    @Override
                    public void onSuccess(ArrayList<City> cities) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getCities(cities);
                        }
                    }
                });
    }

    public void uploadPic(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        mUploadService.uploadHeadImg(part)
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<Map<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        if (viewIsNotNull()) {
                            // Only the "url" entry of the reply map is passed on. If the reply has
                            // no such key, Map.get gives the view null.
                            mViewRef.get().uploadPicSuccess(result.get("url"));
                        }
                    }
                });
    }

    public void update(final Map<String, String> data) {
        mUserService.update(data)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {
                        if (viewIsNotNull()) {
                            String key = "";
                            // The loop leaves key holding the last key the map iterates, so the
                            // view hears of one changed field. With a single entry k mapped to v,
                            // the view gets k and v. With more entries only the last in iteration
                            // order is reported, and that order depends on the map type the caller
                            // passes.
                            for (String s : data.keySet()) {
                                key = s;
                            }
                            mViewRef.get().updateSucceeded(key, data.get(key));
                        }
                    }
                });
    }

    public void getDefaultVenue() {
        mVenueService.getDefault()
                .compose(RetrofitUtils.<Venue>thread2Main())
                .subscribe(new ResponseSubscriber<Venue>(mViewRef, false) {
                    @Override
                    public void onSuccess(Venue venue) {
                        if (viewIsNotNull()) {
                            // This callback uses getView where the others use mViewRef.get(). The
                            // venue reaches the view unchanged.
                            getView().getVenueSuccess(venue);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
        mAppService = getService(AppService.class);
        mUploadService = getService(UploadService.class);
        mVenueService = getService(VenueService.class);
    }
}
