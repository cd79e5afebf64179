/*
 * Single callback handing the view a BodyTest through getSuccess.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.BodyTest;

public interface BodyTestDetailsView extends BaseView {
    void getSuccess(BodyTest bodyTest);
}
