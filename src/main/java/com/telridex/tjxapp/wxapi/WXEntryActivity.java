/*
 * Empty subclass; all WeChat callback handling comes from WXCallbackActivity.
 */
package com.telridex.tjxapp.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    // 分享成功后会回调该activity
}
