package cn.beltefen.accelerator.model;

public class IPModel {
    private String ip;
    private int avgRtt;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getAvgRtt() {
        return avgRtt;
    }

    public void setAvgRtt(int avgRtt) {
        this.avgRtt = avgRtt;
    }
}
