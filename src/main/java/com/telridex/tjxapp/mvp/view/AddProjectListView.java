/*
 * Project list view that also takes one added project and child lists keyed by parent id.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Project;

import java.util.List;

public interface AddProjectListView extends BaseListView<Project> {
    void addSuccess(Project project);

    void childListRefresh(List<Project> list, String parentId);
}
