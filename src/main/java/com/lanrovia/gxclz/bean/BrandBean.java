/*
 * Gson model for a response envelope that carries a status code, an info text and a list of brand
 * records read from the "data" key.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandBean {

    private static final String FIELD_DATA = "data";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_INFO = "info";

    @SerializedName(FIELD_DATA)
    private List<DatumBrand> mData;
    @SerializedName(FIELD_STATUS)
    private int mStatus;
    @SerializedName(FIELD_INFO)
    private String mInfo;

    public void setData(List<DatumBrand> data) {
        this.mData = data;
    }

    /**
     * Returns null when the JSON had no "data" key, unlike BannerBean.getData.
     */
    public List<DatumBrand> getData() {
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
