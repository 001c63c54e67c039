package cn.beltefen.accelerator.aidl;

import cn.beltefen.accelerator.aidl.IShadowsocksServiceCallback;

interface IShadowsocksService {
    int getState();
    oneway void registerCallback(IShadowsocksServiceCallback cb);
    oneway void unregisterCallback(IShadowsocksServiceCallback cb);
    oneway void startListeningForBandwidth(IShadowsocksServiceCallback cb, long timeout);
    oneway void stopListeningForBandwidth(IShadowsocksServiceCallback cb);
}
