/*
 * List view over BodyTestAndFMS items, adding nothing to BaseListView.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.BodyTestAndFMS;

public interface BodyTestInfoView extends BaseListView<BodyTestAndFMS> {
}
