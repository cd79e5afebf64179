/*
 * Single shared instance that turns a page name into a URL to load. A local copy under app_html in
 * the app directory is preferred, with the server base URL as the fallback. Both forms carry the
 * token, api and device query parameters. setContext must be called first, because getDirExists,
 * getHtmlFilePath and getFile all read mContext.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;

import java.io.File;

public class HtmlUtils {
    public static HtmlUtils getInstance() {
        return InstanceHolder.mInstance;
    }

    /**
     * The holder class is initialised the first time getInstance reads it, which is when the
     * single instance is created.
     */
    private static class InstanceHolder {
        private static HtmlUtils mInstance = new HtmlUtils();
    }

    private Context mContext;

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean getDirExists() {
        // Checks the app-specific external files directory, not the FileUtils.getAppPath location
        // that getFile resolves against.
        return mContext.getExternalFilesDir("/app_html/").exists();
    }

    public String getHtmlFilePath(String url) {
        String targetUrl;
        File htmlFile = getFile("/app_html/");
        if (htmlFile == null || !htmlFile.exists()) {
            //如果本地没有文件或者不存在，使用服务器网页
            targetUrl = RetrofitUtils.baseUrl() + url + "?token=" + RetrofitUtils.getInstance().getToken() + "&api=" + RetrofitUtils.apiUrl() + "&device=android";
        } else {
            // For url "index.html" this checks app_html/index.html; if that file is missing, the
            // server URL is used.
            File f = new File(htmlFile, url);
            if (!f.exists()) {
                targetUrl = RetrofitUtils.baseUrl() + url + "?token=" + RetrofitUtils.getInstance().getToken() + "&api=" + RetrofitUtils.apiUrl() + "&device=android";
            } else {
                targetUrl = "file://" + htmlFile.getAbsolutePath() + "/" + url + "?token=" + RetrofitUtils.getInstance().getToken() + "&api=" + RetrofitUtils.apiUrl() + "&device=android";
            }
        }
        return targetUrl;
    }

    public File getFile(String fileName) {
        return new File(FileUtils.getAppPath(mContext), fileName);
    }
}
