/*
 * Wraps a comments response: Gson reads an int status, an info string and a data array of
 * DatumComment records.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsCommentBean {
    private static final String FIELD_DATA = "data";
    /**
     * If the data key is absent, the list stays null rather than empty, so callers iterating it
     * must check for null first.
     */
    @SerializedName(FIELD_DATA)

    private List<DatumComment> mData;
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_INFO = "info";
    @SerializedName(FIELD_INFO)

    private String mInfo;

    public void setData(List<DatumComment> data) {
        mData = data;
    }

    public List<DatumComment> getData() {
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
     * The list prints through the toString of each DatumComment.
     */
    @Override
    public String toString() {
        return "data = " + mData +
                ", status = " + mStatus +
                ", info = " + mInfo;
    }
}
