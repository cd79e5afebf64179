/*
 * Keeps one process-wide Context and uses it to open the private "info" preferences file, storing
 * objects there as JSON strings through GsonUtil. init must run before any other instance method,
 * because getSharedPreferences dereferences the saved context.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.List;

public class SharedPreferencesUtil {

    private static  SharedPreferencesUtil sharedPreferencesUtil;

    private Context context;

    /**
     * 获取单例
     */
    public static SharedPreferencesUtil getInstance() {
        // Double-checked locking ensures a single instance; it has no context until init is
        // called.
        if (sharedPreferencesUtil == null) {
            synchronized(SharedPreferencesUtil.class){
                if (sharedPreferencesUtil == null) {
                    sharedPreferencesUtil = new SharedPreferencesUtil();
                }
            }

        }
        return sharedPreferencesUtil;
    }

    public void init(Context context){
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        // Looked up on each call; RetrofitUtils keeps its "token" entry in this same file.
        return context.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    public void cleanBeantoSharedPreferences(String key){
        SharedPreferences sharedata = getSharedPreferences();
        SharedPreferences.Editor editor = sharedata.edit();
        // Putting null is the same as removing the key. commit() writes synchronously and returns
        // once the change is stored.
        editor.putString(key, null);
        editor.commit();
    }

    public void setBeantoSharedPreferences(String key, Object object){
        SharedPreferences sharedata = getSharedPreferences();
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString(key, GsonUtil.getInstance().toJson(object));
        editor.commit();
    }
    public<T> T getBeanfromSharedPreferences(String key, Class<T> mclass){
        SharedPreferences sharedata = getSharedPreferences();
        // A missing key passes null on to GsonUtil.json2Bean.
        return GsonUtil.getInstance().json2Bean(sharedata.getString(key, null), mclass);
    }
    public<T> List<T> getListfromSharedPreferences(String key, Type type){
        SharedPreferences sharedata = getSharedPreferences();
        return GsonUtil.getInstance().json2List(sharedata.getString(key, null), type);
    }
    /**
     * Overload for generic types such as a parameterised List: the stored JSON is read through
     * json2List with that Type and returned as T.
     */
    public<T> T getBeanfromSharedPreferences(String key, final Type type) {
        SharedPreferences sharedata = getSharedPreferences();
        return GsonUtil.getInstance().json2List(sharedata.getString(key, null), type);
    }
}
