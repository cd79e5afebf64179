/*
 * One callback, which delivers share data as a map from string keys to loosely typed values.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

import java.util.Map;

public interface ShareView extends BaseView {

    void getDataSuccess(Map<String, Object> map);

}
