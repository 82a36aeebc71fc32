/*
 * Gson model for a detailed category row with thirteen fields bound to snake_case JSON keys, such
 * as parent id, sort order, display flags, template and filter attributes. It only stores values;
 * nothing here checks them, orders rows or links parents to children.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class DatumCateter {

    private static final String FIELD_CAT_ID = "cat_id";
    private static final String FIELD_CAT_NAME = "cat_name";
    /**
     * The JSON key is the plural "keywords", while the field and its accessors use the singular
     * name.
     */
    private static final String FIELD_KEYWORDS = "keywords";
    private static final String FIELD_CAT_DESC = "cat_desc";
    private static final String FIELD_PARENT_ID = "parent_id";
    private static final String FIELD_SORT_ORDER = "sort_order";
    private static final String FIELD_TEMPLATE_FILE = "template_file";
    private static final String FIELD_MEASURE_UNIT = "measure_unit";
    private static final String FIELD_SHOW_IN_NAV = "show_in_nav";
    private static final String FIELD_STYLE = "style";
    private static final String FIELD_IS_SHOW = "is_show";
    private static final String FIELD_GRADE = "grade";
    private static final String FIELD_FILTER_ATTR = "filter_attr";

    /**
     * Every int field is left at 0 when its key is missing, and every String field is left at
     * null.
     */
    @SerializedName(FIELD_CAT_ID)
    private int mCatId;
    @SerializedName(FIELD_CAT_NAME)
    private String mCatName;
    @SerializedName(FIELD_KEYWORDS)
    private String mKeyword;
    @SerializedName(FIELD_CAT_DESC)
    private String mCatDesc;
    /**
     * The parent id is stored only as a number; no lookup of the parent row happens in this class.
     */
    @SerializedName(FIELD_PARENT_ID)
    private int mParentId;
    @SerializedName(FIELD_SORT_ORDER)
    private int mSortOrder;
    @SerializedName(FIELD_TEMPLATE_FILE)
    private String mTemplateFile;
    @SerializedName(FIELD_MEASURE_UNIT)
    private String mMeasureUnit;
    /**
     * The show_in_nav and is_show values are ints, so the JSON must give them as numbers, not
     * booleans.
     */
    @SerializedName(FIELD_SHOW_IN_NAV)
    private int mShowInNav;
    @SerializedName(FIELD_STYLE)
    private String mStyle;
    @SerializedName(FIELD_IS_SHOW)
    private int mIsShow;
    @SerializedName(FIELD_GRADE)
    private int mGrade;
    /**
     * filter_attr is kept as the raw string from the server and is not split or parsed here.
     */
    @SerializedName(FIELD_FILTER_ATTR)
    private String mFilterAttr;

    public void setTemplateFile(String templateFile) {
        this.mTemplateFile = templateFile;
    }

    public String getTemplateFile() {
        return mTemplateFile;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setCatId(int catId) {
        this.mCatId = catId;
    }

    public int getCatId() {
        return mCatId;
    }

    public void setIsShow(int isShow) {
        this.mIsShow = isShow;
    }

    public int getIsShow() {
        return mIsShow;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setStyle(String style) {
        this.mStyle = style;
    }

    public String getStyle() {
        return mStyle;
    }

    public void setCatDesc(String catDesc) {
        this.mCatDesc = catDesc;
    }

    public String getCatDesc() {
        return mCatDesc;
    }

    public void setFilterAttr(String filterAttr) {
        this.mFilterAttr = filterAttr;
    }

    public String getFilterAttr() {
        return mFilterAttr;
    }

    public void setShowInNav(int showInNav) {
        this.mShowInNav = showInNav;
    }

    public int getShowInNav() {
        return mShowInNav;
    }

    public void setMeasureUnit(String measureUnit) {
        this.mMeasureUnit = measureUnit;
    }

    public String getMeasureUnit() {
        return mMeasureUnit;
    }

    public void setCatName(String catName) {
        this.mCatName = catName;
    }

    public String getCatName() {
        return mCatName;
    }

    public void setParentId(int parentId) {
        this.mParentId = parentId;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setGrade(int grade) {
        this.mGrade = grade;
    }

    public int getGrade() {
        return mGrade;
    }

    /**
     * Fields are printed in accessor order rather than declaration order, so match values by
     * label.
     */
    @Override
    public String toString() {
        return
                "templateFile = " + mTemplateFile +
                        ", sortOrder = " + mSortOrder +
                        ", catId = " + mCatId +
                        ", isShow = " + mIsShow +
                        ", keyword = " + mKeyword +
                        ", style = " + mStyle +
                        ", catDesc = " + mCatDesc +
                        ", filterAttr = " + mFilterAttr +
                        ", showInNav = " + mShowInNav +
                        ", measureUnit = " + mMeasureUnit +
                        ", catName = " + mCatName +
                        ", parentId = " + mParentId +
                        ", grade = " + mGrade +
                        "";
    }
}
