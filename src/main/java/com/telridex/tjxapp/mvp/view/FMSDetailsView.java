/*
 * Hands the view an FMS record and reports a completed post.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.FMS;

public interface FMSDetailsView extends BaseView {
    void getFMSSuccess(FMS fms);

    void postSuccess();
}
