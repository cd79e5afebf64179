/*
 * Lets a presenter read the mobile and code strings and drive the code view's countdown, enabled
 * state and reset.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface CodeView extends BaseView {

    void success(String mobile);

    void resetCodeView();

    String getMobile();

    String getCode();

    void countDown();

    void setCodeViewEnable(boolean b);
}
