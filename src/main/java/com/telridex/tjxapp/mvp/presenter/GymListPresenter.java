/*
 * Fetches the full venue list through VenueService and passes it unchanged to GymListView while
 * the view is still attached. initServices sets mVenueService and must run before getList.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.view.GymListView;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.List;

public class GymListPresenter extends BasePresenter<GymListView> {
    private VenueService mVenueService;

    @Override
    protected void initServices() {
        super.initServices();
        mVenueService = getService(VenueService.class);
    }

    /**
     * Each call sends a new request with no paging arguments; nothing is cached between calls.
     */
    public void getList() {
        mVenueService.list()
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<List<Venue>>(mViewRef) {
                    @Override
                    public void onSuccess(List<Venue> o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getListSuccess(o);
                        }
                    }
                });
    }
}
