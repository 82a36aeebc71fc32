/*
 * Wraps a slide response: Gson reads an int status, an info string and one DatumSlide object under
 * data, which holds the new, hot and best lists.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class SlideBean {
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_INFO = "info";
    @SerializedName(FIELD_INFO)

    private String mInfo;
    private static final String FIELD_DATA = "data";
    /**
     * The JSON key is data but the accessors are getDatum and setDatum; a missing key leaves the
     * field null.
     */
    @SerializedName(FIELD_DATA)

    private DatumSlide mDatum;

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

    public void setDatum(DatumSlide datum) {
        mDatum = datum;
    }

    public DatumSlide getDatum() {
        return mDatum;
    }

    @Override
    public String toString() {
        return "status = " + mStatus +
                ", info = " + mInfo +
                ", datum = " + mDatum;
    }
}
