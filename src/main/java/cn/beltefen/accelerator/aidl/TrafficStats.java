package cn.beltefen.accelerator.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficStats implements Parcelable {
    public final long rxTotal;
    public final long txTotal;

    public TrafficStats(long rxTotal, long txTotal) {
        this.rxTotal = rxTotal;
        this.txTotal = txTotal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rxTotal);
        dest.writeLong(txTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrafficStats> CREATOR = new Creator<TrafficStats>() {
        @Override
        public TrafficStats createFromParcel(Parcel in) {
            return new TrafficStats(in.readLong(), in.readLong());
        }

        @Override
        public TrafficStats[] newArray(int size) {
            return new TrafficStats[size];
        }
    };
}
