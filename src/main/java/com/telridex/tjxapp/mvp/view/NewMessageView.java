/*
 * Message list view with no callbacks beyond BaseListView.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Message;

public interface NewMessageView extends BaseListView<Message> {
}
