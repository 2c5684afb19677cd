// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.scanner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DataMap implements Parcelable {
    private final Map<String, String> values = new HashMap<>();

    public DataMap() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The number of entries, then each key and value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<DataMap> CREATOR = new Creator<DataMap>() {
        @Override
        public DataMap createFromParcel(Parcel source) {
            DataMap dataMap = new DataMap();
            for (int size = source.readInt(); size > 0; size--) {
                dataMap.put(source.readString(), source.readString());
            }
            return dataMap;
        }

        @Override
        public DataMap[] newArray(int size) {
            return new DataMap[size];
        }
    };
}
