/*
 * Loads paged messages from MessageService for NewMessageView and marks single messages as read.
 * getList passes each page to the view and uses the size of the returned list to decide whether
 * more pages remain. read sends its request and ignores the result. Both methods use
 * mMessageService, which is set only in initServices, so initServices has to run before either is
 * called.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Message;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.NewMessageView;
import com.telridex.tjxapp.network.service.MessageService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class NewMessagePresenter extends BasePresenter<NewMessageView> {
    private MessageService mMessageService;

    /**
     * page, count and type go to the service unchanged. Only the list inside the page reaches the
     * view (page 1 refreshes, later pages append); the other BaseList fields are dropped.
     */
    public void getList(final int page, final int count, int type) {
        mMessageService.getList(page, count, type)
                .compose(RetrofitUtils.<BaseList<Message>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Message>>(mViewRef, false) {
                    @Override
                    public void onSuccess(BaseList<Message> messageBaseList) {
                        if (viewIsNotNull()) {
                            if (page == 1) {
                                mViewRef.get().refreshSuccess(messageBaseList.getList());
                            } else {
                                mViewRef.get().loadMoreListSuccess(messageBaseList.getList());
                            }
                            // A page shorter than count ends paging. With count 10, a reply of 7
                            // items sets no-more-data to true. A reply of exactly 10 leaves it
                            // false, so the view may still ask for the next page, and an empty
                            // reply there then sets it.
                            mViewRef.get().setShowNoMoreData(messageBaseList.getList().size() < count);
                        }
                    }
                });
    }

    /**
     * On success there is nothing to update, so the callback is empty and the view is not told the
     * outcome.
     */
    public void read(String messageId) {
        mMessageService.read(messageId)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef, false) {
                    @Override
                    public void onSuccess(Null aNull) {
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mMessageService = getService(MessageService.class);
    }
}
