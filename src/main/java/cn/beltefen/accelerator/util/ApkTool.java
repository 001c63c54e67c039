package cn.beltefen.accelerator.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.beltefen.accelerator.model.MyAppInfo;

import java.util.ArrayList;
import java.util.List;

public class ApkTool {

    // 可从桌面启动的应用
    public static List<MyAppInfo> queryAppInfo(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<MyAppInfo> appInfos = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            appInfos.add(new MyAppInfo(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm))));
        }
        return appInfos;
    }
}
