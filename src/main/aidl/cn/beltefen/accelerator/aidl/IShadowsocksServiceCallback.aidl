package cn.beltefen.accelerator.aidl;

import cn.beltefen.accelerator.aidl.TrafficStats;

interface IShadowsocksServiceCallback {
    oneway void stateChanged(int state, String profileName, String msg);
    oneway void trafficUpdated(long profileId, in TrafficStats stats);
}
