/*
 * Delivers a List of Venue entries and reports a completed delete.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Venue;

import java.util.List;

public interface GymListView extends BaseView {
    void getListSuccess(List<Venue> list);

    void deleteSuccess();
}
