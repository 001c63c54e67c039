package cn.beltefen.accelerator.util;

import okhttp3.OkHttpClient;

public class OkhttpUtils {

    private static final OkhttpUtils instance = new OkhttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public static OkhttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
