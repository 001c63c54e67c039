package cn.beltefen.accelerator.aidl;

parcelable TrafficStats;
