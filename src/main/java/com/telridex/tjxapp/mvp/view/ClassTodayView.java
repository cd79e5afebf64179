/*
 * Extends BaseListView with no type argument, so its list callbacks are raw-typed.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;

public interface ClassTodayView extends BaseListView {
}
