/*
 * Lists and adds projects under a parent id for an AddProjectListView, using the project service
 * set in initServices. A fetched page goes to the view together with the parentId it was requested
 * for, so the view knows which parent the children belong to.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Project;
import com.telridex.tjxapp.mvp.view.AddProjectListView;
import com.telridex.tjxapp.network.service.ProjectService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class AddProjectListPresenter extends BasePresenter<AddProjectListView> {

    private ProjectService mProjectService;

    /**
     * parentId is final so the callback can hand it back with the list.
     */
    public void getList(final String parentId, int pageNo, int pageSize, String keyword) {
        mProjectService.getList(parentId, pageNo, pageSize, keyword)
                .compose(RetrofitUtils.<BaseList<Project>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Project>>(mViewRef, false) {
                    @Override
                    public void onSuccess(BaseList<Project> list) {
                        if (viewIsNotNull()) {
                            mViewRef.get().childListRefresh(list.getList(), parentId);
                        }
                    }
                });
    }

    /**
     * Nothing is checked before this request, so an empty name is sent as is. On success the
     * created project goes to the view.
     */
    public void add(String parentId, String name) {
        mProjectService.add(parentId, name)
                .compose(RetrofitUtils.<Project>thread2Main())
                .subscribe(new ResponseSubscriber<Project>(mViewRef) {
                    @Override
                    public void onSuccess(Project project) {
                        if (viewIsNotNull()) {
                            mViewRef.get().addSuccess(project);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mProjectService = getService(ProjectService.class);
    }
}
