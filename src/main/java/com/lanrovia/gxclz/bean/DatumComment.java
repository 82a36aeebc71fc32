/*
 * Holds one comment record that Gson reads from JSON. Each private field is bound to a snake_case
 * key through @SerializedName, and the matching FIELD_ constant keeps that key in one place.
 * Setters and getters copy values in and out with no checks, and toString prints every field on
 * one line. GoodsCommentBean carries a list of these under its data key.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills instances through the implicit no-arg constructor. Keys absent from the JSON leave
 * the ints and the long at 0 and the strings at null, so a 0 id cannot be told apart from a
 * missing one.
 */
public class DatumComment {
    /**
     * Gson skips static constants, so only the annotated instance field below is read. The blank
     * line does not detach the annotation from that field.
     */
    private static final String FIELD_ADD_TIME = "add_time";
    /**
     * Read as a long, so values beyond the int range, up to 2^63-1, still fit.
     */
    @SerializedName(FIELD_ADD_TIME)

    private long mAddTime;
    private static final String FIELD_IP_ADDRESS = "ip_address";
    /**
     * Kept as raw text; nothing here checks its format.
     */
    @SerializedName(FIELD_IP_ADDRESS)

    private String mIpAddress;
    private static final String FIELD_STATUS = "status";
    @SerializedName(FIELD_STATUS)

    private int mStatus;
    private static final String FIELD_PARENT_ID = "parent_id";
    @SerializedName(FIELD_PARENT_ID)

    private int mParentId;
    private static final String FIELD_USER_NAME = "user_name";
    @SerializedName(FIELD_USER_NAME)

    private String mUserName;
    private static final String FIELD_COMMENT_TYPE = "comment_type";
    @SerializedName(FIELD_COMMENT_TYPE)

    private int mCommentType;
    private static final String FIELD_COMMENT_ID = "comment_id";
    @SerializedName(FIELD_COMMENT_ID)

    private int mCommentId;
    private static final String FIELD_CONTENT = "content";
    @SerializedName(FIELD_CONTENT)

    private String mContent;
    private static final String FIELD_USER_ID = "user_id";
    @SerializedName(FIELD_USER_ID)

    private int mUserId;
    private static final String FIELD_EMAIL = "email";
    @SerializedName(FIELD_EMAIL)

    private String mEmail;
    private static final String FIELD_COMMENT_RANK = "comment_rank";
    @SerializedName(FIELD_COMMENT_RANK)

    private int mCommentRank;
    private static final String FIELD_ORDER_ID = "order_id";
    @SerializedName(FIELD_ORDER_ID)

    private int mOrderId;
    private static final String FIELD_ID_VALUE = "id_value";
    @SerializedName(FIELD_ID_VALUE)

    private int mIdValue;

    /**
     * Each setter stores the value as given, with no range check, and each getter returns the
     * stored field or its default.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setCommentRank(int commentRank) {
        mCommentRank = commentRank;
    }

    public int getCommentRank() {
        return mCommentRank;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setIdValue(int idValue) {
        mIdValue = idValue;
    }

    public int getIdValue() {
        return mIdValue;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setAddTime(long addTime) {
        mAddTime = addTime;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public void setCommentId(int commentId) {
        mCommentId = commentId;
    }

    public int getCommentId() {
        return mCommentId;
    }

    public void setCommentType(int commentType) {
        mCommentType = commentType;
    }

    public int getCommentType() {
        return mCommentType;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Builds one line by string concatenation, in an order different from the field declarations.
     * A null string field prints as the text null; for example, a missing email ends the line with
     * "email = null".
     */
    @Override
    public String toString() {
        return "status = " + mStatus +
                ", commentRank = " + mCommentRank +
                ", orderId = " + mOrderId +
                ", idValue = " + mIdValue +
                ", ipAddress = " + mIpAddress +
                ", userName = " + mUserName +
                ", addTime = " + mAddTime +
                ", parentId = " + mParentId +
                ", content = " + mContent +
                ", commentId = " + mCommentId +
                ", commentType = " + mCommentType +
                ", userId = " + mUserId +
                ", email = " + mEmail;
    }
}
