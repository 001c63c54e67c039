package cn.beltefen.accelerator.model;

public class MyAppInfo {
    private final String pkgName;
    private final String appName;

    public MyAppInfo(String pkgName, String appName) {
        this.pkgName = pkgName;
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }
}
