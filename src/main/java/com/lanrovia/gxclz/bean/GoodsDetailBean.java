/*
 * Wraps a goods detail response: Gson reads an int status, an info string and a single
 * DatumGoodsDetail object under data.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class GoodsDetailBean {
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_INFO = "info";
    @SerializedName(FIELD_INFO)

    private String mInfo;
    private static final String FIELD_DATA = "data";
    /**
     * Here data is one object, not an array. The field is named mDatum, so its accessors are
     * getDatum and setDatum while the JSON key stays data.
     */
    @SerializedName(FIELD_DATA)

    private DatumGoodsDetail mDatum;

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

    public void setDatum(DatumGoodsDetail datum) {
        mDatum = datum;
    }

    public DatumGoodsDetail getDatum() {
        return mDatum;
    }

    @Override
    public String toString() {
        return "status = " + mStatus +
                ", info = " + mInfo +
                ", datum = " + mDatum;
    }
}
