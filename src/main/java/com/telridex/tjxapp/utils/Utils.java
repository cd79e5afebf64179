package com.telridex.tjxapp.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telridex.tjxapp.dialog.ShareDialog;
import com.telridex.tjxapp.mvp.model.JavaScriptModel;

/**
 * Helpers for the web pages, sharing and the hub's network.
 */
public class Utils {

    /**
     * Lets a page of the app run: JavaScript, its storage, local files, and the app's bridge (JavaScriptModel)
     * under the name "app" (window.app.toPage(...), getHeight(...), selectedTime(...)).
     */
    public static void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new JavaScriptModel(webView), "app");
    }

    /**
     * Offers the picture at path (a screenshot) for sharing.
     */
    public static void showShare(Context context, WebView webView, String path) {
        new ShareDialog(context, path).show();
    }

    /**
     * The broadcast address of the network of ip with the given mask, e.g. 192.168.1.7 and 255.255.255.0 give
     * 192.168.1.255.
     */
    public static String getBroadcastAddress(String ip, String mask) {
        String[] ips = ip.split("\\.");
        String[] masks = mask.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int b = (Integer.parseInt(ips[i]) | ~Integer.parseInt(masks[i])) & 0xff;
            sb.append(i == 0 ? "" : ".").append(b);
        }
        return sb.toString();
    }
}
