/*
 * One callback, with no payload, that signals a finished transfer.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface TransferCourseView extends BaseView {

    void transferSuccess();

}
