/*
 * Gson model for a response envelope that carries a status code, an info text and a list of banner
 * records. The FIELD constants supply the JSON key names that the SerializedName annotations bind.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerBean {

    private static final String FIELD_DATA = "data";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_INFO = "info";

    @SerializedName(FIELD_DATA)
    private List<DatumBanner> mData;
    @SerializedName(FIELD_STATUS)
    private int mStatus;
    @SerializedName(FIELD_INFO)
    private String mInfo;

    public void setData(List<DatumBanner> data) {
        this.mData = data;
    }

    /**
     * Creates and keeps an empty list when "data" was missing or null, so callers can iterate
     * without a null check and repeat calls return the same list.
     */
    public List<DatumBanner> getData() {
        if (mData == null) {
            mData = new ArrayList<DatumBanner>();
        }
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

    /**
     * Prints the list through each DatumBanner's own toString.
     */
    @Override
    public String toString() {
        return
                "data = " + mData +
                        ", status = " + mStatus +
                        ", info = " + mInfo +
                        "";
    }
}
