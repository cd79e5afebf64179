/*
 * Inherits CodeView's mobile, code and countdown methods and adds updateSuccess.
 */
package com.telridex.tjxapp.mvp.view;

public interface ChangeBindMobileConfirmView extends CodeView {
    void updateSuccess();
}
