/*
 * Receives the id string returned by a successful post.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface FMSView extends BaseView {
    void postSuccess(String id);
}
