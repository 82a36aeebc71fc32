/*
 * Wraps a goods list response: Gson reads an int status, an info string and a data array of
 * DatumGoodsList entries.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsListBean {
    private static final String FIELD_DATA = "data";
    /**
     * Stays null when the data key is missing, whereas an empty JSON array gives an empty list.
     */
    @SerializedName(FIELD_DATA)

    private List<DatumGoodsList> mData;
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_INFO = "info";
    @SerializedName(FIELD_INFO)

    private String mInfo;

    public void setData(List<DatumGoodsList> data) {
        mData = data;
    }

    public List<DatumGoodsList> getData() {
        return mData;
    }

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

    /**
     * Prints the whole list inline, one DatumGoodsList toString per entry.
     */
    @Override
    public String toString() {
        return "data = " + mData +
                ", status = " + mStatus +
                ", info = " + mInfo;
    }
}
