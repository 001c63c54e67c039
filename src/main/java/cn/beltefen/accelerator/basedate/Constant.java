package cn.beltefen.accelerator.basedate;

public class Constant {
    // 页面日志，由 getLog 取走
    public static String LOGCAT = "";
    // 已安装应用列表（JSON），为空时重新查询
    public static String ALL_PACKAGE = "";
}
