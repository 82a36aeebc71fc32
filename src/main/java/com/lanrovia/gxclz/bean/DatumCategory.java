/*
 * Gson model for one category: a picture value, description, id, name and a nested list of Cater
 * sub-categories read from the "cater" key. The sub-categories are parsed in the same Gson pass as
 * the parent, so one response yields the whole two-level tree.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatumCategory {

    private static final String FIELD_PIC = "pic";
    private static final String FIELD_CAT_DESC = "cat_desc";
    private static final String FIELD_CAT_ID = "cat_id";
    private static final String FIELD_CAT_NAME = "cat_name";
    private static final String FIELD_CATER = "cater";

    @SerializedName(FIELD_PIC)
    private String mPic;
    @SerializedName(FIELD_CAT_DESC)
    private String mCatDesc;
    @SerializedName(FIELD_CAT_ID)
    private int mCatId;
    @SerializedName(FIELD_CAT_NAME)
    private String mCatName;
    /**
     * Filled from a JSON array of objects with cat_id and cat_name; it stays null when "cater" is
     * absent and keeps the server's order.
     */
    @SerializedName(FIELD_CATER)
    private List<Cater> mCaters;

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public String getPic() {
        return mPic;
    }

    public void setCatDesc(String catDesc) {
        this.mCatDesc = catDesc;
    }

    public String getCatDesc() {
        return mCatDesc;
    }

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

    /**
     * Replaces the whole list reference rather than merging into it.
     */
    public void setCaters(List<Cater> caters) {
        this.mCaters = caters;
    }

    public List<Cater> getCaters() {
        return mCaters;
    }

    /**
     * Prints the nested list through Cater.toString, for example "caters = [catId = 3, catName =
     * x]".
     */
    @Override
    public String toString() {
        return
                "pic = " + mPic +
                        ", catDesc = " + mCatDesc +
                        ", catId = " + mCatId +
                        ", catName = " + mCatName +
                        ", caters = " + mCaters +
                        "";
    }
}
