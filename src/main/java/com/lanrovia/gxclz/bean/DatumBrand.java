/*
 * Gson model for one brand, holding its id and name as read from the brand_id and brand_name keys.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class DatumBrand {

    private static final String FIELD_BRAND_ID = "brand_id";
    private static final String FIELD_BRAND_NAME = "brand_name";

    /**
     * A missing brand_id leaves 0, while a missing brand_name leaves null.
     */
    @SerializedName(FIELD_BRAND_ID)
    private int mBrandId;
    @SerializedName(FIELD_BRAND_NAME)
    private String mBrandName;

    public void setBrandId(int brandId) {
        this.mBrandId = brandId;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
    }

    public String getBrandName() {
        return mBrandName;
    }

    @Override
    public String toString() {
        return
                "brandId = " + mBrandId +
                        ", brandName = " + mBrandName +
                        "";
    }
}
