package cn.beltefen.accelerator.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.beltefen.accelerator.Core;

public class SharePUtils {

    private final SharedPreferences preferences;

    private SharePUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharePUtils getInstance(String name) {
        return new SharePUtils(Core.app.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
