/*
 * Marker view that adds nothing to BaseView.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface MainView extends BaseView {
}
