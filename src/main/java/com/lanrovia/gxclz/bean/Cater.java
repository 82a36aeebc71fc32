/*
 * Gson model for one sub-category id and name, read from the "cater" array nested inside
 * DatumCategory.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class Cater {

    private static final String FIELD_CAT_ID = "cat_id";
    private static final String FIELD_CAT_NAME = "cat_name";

    /**
     * When cat_id is missing from the JSON, Gson leaves the int default of 0.
     */
    @SerializedName(FIELD_CAT_ID)
    private int mCatId;
    @SerializedName(FIELD_CAT_NAME)
    private String mCatName;

    public void setCatId(int catId) {
        this.mCatId = catId;
    }

    public int getCatId() {
        return mCatId;
    }

    public void setCatName(String catName) {
        this.mCatName = catName;
    }

    public String getCatName() {
        return mCatName;
    }

    @Override
    public String toString() {
        return
                "catId = " + mCatId +
                        ", catName = " + mCatName +
                        "";
    }
}
