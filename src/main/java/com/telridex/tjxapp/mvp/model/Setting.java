/*
 * Wraps the settings as a map from setting key to string value.
 */
package com.telridex.tjxapp.mvp.model;

import java.util.Map;

/**
 * 用户的开关设置, 值为"1"表示打开
 */
public class Setting {

    private Map<String, String> setting;

    public Map<String, String> getSetting() {
        return setting;
    }
}
