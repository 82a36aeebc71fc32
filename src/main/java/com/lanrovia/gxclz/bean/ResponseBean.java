/*
 * Holds a response whose data is a single int, which Gson reads next to an int status and an info
 * string.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseBean {
    private static final String FIELD_DATA = "data";
    /**
     * Gson reads data as an int here, and a missing key leaves it at 0, the same as a real 0.
     */
    @SerializedName(FIELD_DATA)

    private int mDatum;
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_INFO = "info";
    @SerializedName(FIELD_INFO)

    private String mInfo;

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setDatum(int datum) {
        mDatum = datum;
    }

    public int getDatum() {
        return mDatum;
    }

    /**
     * Prints status, info and datum in that order.
     */
    @Override
    public String toString() {
        return "status = " + mStatus +
                ", info = " + mInfo +
                ", datum = " + mDatum;
    }
}
