/*
 * Gson model for one banner or ad record with thirteen fields bound to snake_case JSON keys. It
 * only stores values through plain getters and setters; toString prints all thirteen fields in a
 * different order from their declarations.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class DatumBanner {

    /**
     * The key names are kept in one place and used only by the annotations below, so renaming a
     * Java field does not change the JSON it reads.
     */
    private static final String FIELD_AD_ID = "ad_id";
    private static final String FIELD_POSITION_ID = "position_id";
    private static final String FIELD_MEDIA_TYPE = "media_type";
    private static final String FIELD_AD_CODE = "ad_code";
    private static final String FIELD_AD_NAME = "ad_name";
    private static final String FIELD_AD_LINK = "ad_link";
    private static final String FIELD_START_TIME = "start_time";
    private static final String FIELD_END_TIME = "end_time";
    private static final String FIELD_LINK_MAN = "link_man";
    private static final String FIELD_LINK_EMAIL = "link_email";
    private static final String FIELD_LINK_PHONE = "link_phone";
    private static final String FIELD_CLICK_COUNT = "click_count";
    private static final String FIELD_ENABLED = "enabled";

    /**
     * Numeric keys are bound to int, so their JSON values must be numbers and missing keys leave
     * 0.
     */
    @SerializedName(FIELD_AD_ID)
    private int mAdId;
    @SerializedName(FIELD_POSITION_ID)
    private int mPositionId;
    @SerializedName(FIELD_MEDIA_TYPE)
    private int mMediaType;
    @SerializedName(FIELD_AD_CODE)
    private String mAdCode;
    @SerializedName(FIELD_AD_NAME)
    private String mAdName;
    @SerializedName(FIELD_AD_LINK)
    private String mAdLink;
    /**
     * The start and end times are long, so large integer values fit without int overflow; no unit
     * is assumed here.
     */
    @SerializedName(FIELD_START_TIME)
    private long mStartTime;
    @SerializedName(FIELD_END_TIME)
    private long mEndTime;
    @SerializedName(FIELD_LINK_MAN)
    private String mLinkMan;
    @SerializedName(FIELD_LINK_EMAIL)
    private String mLinkEmail;
    @SerializedName(FIELD_LINK_PHONE)
    private String mLinkPhone;
    @SerializedName(FIELD_CLICK_COUNT)
    private int mClickCount;
    /**
     * Held as an int rather than a boolean, so the JSON must give a number for it.
     */
    @SerializedName(FIELD_ENABLED)
    private int mEnabled;

    public void setPositionId(int positionId) {
        this.mPositionId = positionId;
    }

    public int getPositionId() {
        return mPositionId;
    }

    public void setLinkPhone(String linkPhone) {
        this.mLinkPhone = linkPhone;
    }

    public String getLinkPhone() {
        return mLinkPhone;
    }

    public void setClickCount(int clickCount) {
        this.mClickCount = clickCount;
    }

    public int getClickCount() {
        return mClickCount;
    }

    public void setLinkEmail(String linkEmail) {
        this.mLinkEmail = linkEmail;
    }

    public String getLinkEmail() {
        return mLinkEmail;
    }

    public void setLinkMan(String linkMan) {
        this.mLinkMan = linkMan;
    }

    public String getLinkMan() {
        return mLinkMan;
    }

    public void setAdName(String adName) {
        this.mAdName = adName;
    }

    public String getAdName() {
        return mAdName;
    }

    public void setAdCode(String adCode) {
        this.mAdCode = adCode;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setAdId(int adId) {
        this.mAdId = adId;
    }

    public int getAdId() {
        return mAdId;
    }

    public void setAdLink(String adLink) {
        this.mAdLink = adLink;
    }

    public String getAdLink() {
        return mAdLink;
    }

    public void setEnabled(int enabled) {
        this.mEnabled = enabled;
    }

    public int getEnabled() {
        return mEnabled;
    }

    /**
     * The field order here differs from the declarations, so match values by label rather than by
     * position.
     */
    @Override
    public String toString() {
        return
                "positionId = " + mPositionId +
                        ", linkPhone = " + mLinkPhone +
                        ", clickCount = " + mClickCount +
                        ", linkEmail = " + mLinkEmail +
                        ", linkMan = " + mLinkMan +
                        ", adName = " + mAdName +
                        ", adCode = " + mAdCode +
                        ", endTime = " + mEndTime +
                        ", startTime = " + mStartTime +
                        ", mediaType = " + mMediaType +
                        ", adId = " + mAdId +
                        ", adLink = " + mAdLink +
                        ", enabled = " + mEnabled +
                        "";
    }
}
