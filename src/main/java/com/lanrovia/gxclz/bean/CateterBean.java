/*
 * Gson model for a response envelope that carries a status code, an info text and a list of
 * detailed category rows of type DatumCateter.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CateterBean {

    private static final String FIELD_DATA = "data";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_INFO = "info";

    @SerializedName(FIELD_DATA)
    private List<DatumCateter> mData;
    @SerializedName(FIELD_STATUS)
    private int mStatus;
    @SerializedName(FIELD_INFO)
    private String mInfo;

    public void setData(List<DatumCateter> data) {
        this.mData = data;
    }

    /**
     * Returns null when "data" was absent, since no default list is created.
     */
    public List<DatumCateter> getData() {
        return mData;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public String getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        return
                "data = " + mData +
                        ", status = " + mStatus +
                        ", info = " + mInfo +
                        "";
    }
}
