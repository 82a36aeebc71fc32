/*
 * Holds the full record of one goods item as Gson reads it from JSON. Each field is bound to its
 * snake_case key by @SerializedName, with the key kept in a FIELD_ constant. Values pass through
 * unchecked setters and getters, and toString renders them as one line. GoodsDetailBean wraps a
 * single instance of this under its data key, while list entries use the smaller DatumGoodsList.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson creates instances through the implicit no-arg constructor. Any key missing from the JSON
 * leaves its field at 0, 0.0 or null.
 */
public class DatumGoodsDetail {
    private static final String FIELD_GOODS_IMG = "goods_img";
    /**
     * The three image keys, goods_img, goods_thumb and original_img, are bound to three separate
     * fields. A JSON payload may fill any subset of them, and the others stay null.
     */
    @SerializedName(FIELD_GOODS_IMG)

    private String mGoodsImg;
    private static final String FIELD_GOODS_ID = "goods_id";
    @SerializedName(FIELD_GOODS_ID)

    private int mGoodsId;
    private static final String FIELD_GOODS_DESC = "goods_desc";
    @SerializedName(FIELD_GOODS_DESC)

    private String mGoodsDesc;
    private static final String FIELD_SHOP_PRICE = "shop_price";
    /**
     * The price is a double, so it is binary floating point. A JSON value of 19.9 is stored as the
     * nearest double, and a whole price such as 12 prints as 12.0.
     */
    @SerializedName(FIELD_SHOP_PRICE)

    private double mShopPrice;
    private static final String FIELD_GOODS_THUMB = "goods_thumb";
    @SerializedName(FIELD_GOODS_THUMB)

    private String mGoodsThumb;
    private static final String FIELD_GOODS_NAME = "goods_name";
    @SerializedName(FIELD_GOODS_NAME)

    private String mGoodsName;
    private static final String FIELD_GOODS_SPECIFICATIONS = "goods_specifications";
    /**
     * The JSON key is plural, while the field and its accessors are singular. Gson matches on this
     * key, so renaming the accessors must leave it unchanged or the field stops being filled.
     */
    @SerializedName(FIELD_GOODS_SPECIFICATIONS)

    private String mGoodsSpecification;
    private static final String FIELD_ORIGINAL_IMG = "original_img";
    @SerializedName(FIELD_ORIGINAL_IMG)

    private String mOriginalImg;
    private static final String FIELD_CAT_ID = "cat_id";
    @SerializedName(FIELD_CAT_ID)

    private int mCatId;
    private static final String FIELD_COMMENT_RANK = "comment_rank";
    @SerializedName(FIELD_COMMENT_RANK)

    private int mCommentRank;
    private static final String FIELD_INVENTORY = "inventory";
    @SerializedName(FIELD_INVENTORY)

    private int mInventory;
    private static final String FIELD_PLACE = "place";
    @SerializedName(FIELD_PLACE)

    private String mPlace;

    public void setPlace(String place) {
        mPlace = place;
    }

    public String getPlace() {
        return mPlace;
    }

    public void setGoodsImg(String goodsImg) {
        mGoodsImg = goodsImg;
    }

    public String getGoodsImg() {
        return mGoodsImg;
    }

    public void setOriginalImg(String originalImg) {
        mOriginalImg = originalImg;
    }

    public String getOriginalImg() {
        return mOriginalImg;
    }

    public void setGoodsThumb(String goodsThumb) {
        mGoodsThumb = goodsThumb;
    }

    public String getGoodsThumb() {
        return mGoodsThumb;
    }

    public void setGoodsId(int goodsId) {
        mGoodsId = goodsId;
    }

    public int getGoodsId() {
        return mGoodsId;
    }

    public void setCatId(int catId) {
        mCatId = catId;
    }

    public int getCatId() {
        return mCatId;
    }

    public void setCommentRank(int commentRank) {
        mCommentRank = commentRank;
    }

    public int getCommentRank() {
        return mCommentRank;
    }

    public void setGoodsName(String goodsName) {
        mGoodsName = goodsName;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        mGoodsDesc = goodsDesc;
    }

    public String getGoodsDesc() {
        return mGoodsDesc;
    }

    public void setGoodsSpecification(String goodsSpecification) {
        mGoodsSpecification = goodsSpecification;
    }

    public String getGoodsSpecification() {
        return mGoodsSpecification;
    }

    /**
     * Stores the price as given, with no rounding to two decimals and no check against negative
     * values.
     */
    public void setShopPrice(double shopPrice) {
        mShopPrice = shopPrice;
    }

    public double getShopPrice() {
        return mShopPrice;
    }

    public void setInventory(int inventory) {
        mInventory = inventory;
    }

    public int getInventory() {
        return mInventory;
    }

    /**
     * Concatenates the fields in its own order; null strings appear as the text null.
     */
    @Override
    public String toString() {
        return "place = " + mPlace +
                ", goodsImg = " + mGoodsImg +
                ", originalImg = " + mOriginalImg +
                ", goodsThumb = " + mGoodsThumb +
                ", goodsId = " + mGoodsId +
                ", catId = " + mCatId +
                ", commentRank = " + mCommentRank +
                ", goodsName = " + mGoodsName +
                ", goodsDesc = " + mGoodsDesc +
                ", goodsSpecification = " + mGoodsSpecification +
                ", shopPrice = " + mShopPrice;
    }
}
