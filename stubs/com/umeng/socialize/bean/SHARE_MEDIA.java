// Stands in for the Umeng share SDK's platforms (com.umeng.socialize), each with the package of its app (and the screen that takes a share).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
    WEIXIN_CIRCLE("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
    WEIXIN_FAVORITE("com.tencent.mm", "com.tencent.mm.ui.tools.AddFavoriteUI"),
    QQ("com.tencent.mobileqq", null),
    SINA("com.sina.weibo", null);

    public final String packageName;
    /** The app's screen that takes the share, where it has one of its own (WeChat: chat, Moments, favourites). */
    public final String className;

    SHARE_MEDIA(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
