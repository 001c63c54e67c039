package cn.beltefen.accelerator.util;

import android.util.Log;

import cn.beltefen.accelerator.basedate.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToastUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void addLog(String msg) {
        String time = new SimpleDateFormat("[MM-dd HH:mm:ss]", Locale.CHINA).format(new Date());
        Constant.LOGCAT += time + msg + "</br>";
    }
}
