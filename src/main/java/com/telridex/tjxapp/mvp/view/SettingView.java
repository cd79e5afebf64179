/*
 * One callback, which delivers settings as a map of string keys to string values.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

import java.util.Map;

public interface SettingView extends BaseView {

    void getSettingSuccess(Map<String, String> map);

}
