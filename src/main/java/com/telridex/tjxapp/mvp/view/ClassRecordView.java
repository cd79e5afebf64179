/*
 * List view over ClassRecord items with no extra callbacks.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.ClassRecord;

public interface ClassRecordView extends BaseListView<ClassRecord> {
}
