/*
 * Holds one entry of a goods list as Gson reads it from JSON. Each field is bound to its
 * snake_case key by @SerializedName, with the key kept in a FIELD_ constant. It shares seven keys
 * with DatumGoodsDetail and adds brand_id. GoodsListBean holds a list of these under data.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Keys missing from the JSON leave the ints at 0, the price at 0.0 and the strings at null.
 */
public class DatumGoodsList {
    private static final String FIELD_PLACE = "place";
    @SerializedName(FIELD_PLACE)

    private String mPlace;
    private static final String FIELD_GOODS_THUMB = "goods_thumb";
    @SerializedName(FIELD_GOODS_THUMB)

    private String mGoodsThumb;
    private static final String FIELD_GOODS_ID = "goods_id";
    @SerializedName(FIELD_GOODS_ID)

    private int mGoodsId;
    private static final String FIELD_GOODS_NAME = "goods_name";
    @SerializedName(FIELD_GOODS_NAME)

    private String mGoodsName;
    private static final String FIELD_GOODS_SPECIFICATIONS = "goods_specifications";
    /**
     * The JSON key is plural and the field name is singular. Gson matches on the key, so the key
     * must not follow a rename of the field.
     */
    @SerializedName(FIELD_GOODS_SPECIFICATIONS)

    private String mGoodsSpecification;
    private static final String FIELD_SHOP_PRICE = "shop_price";
    /**
     * Stored as a double, so a JSON 25 prints as 25.0 in toString.
     */
    @SerializedName(FIELD_SHOP_PRICE)

    private double mShopPrice;
    private static final String FIELD_BRAND_ID = "brand_id";
    @SerializedName(FIELD_BRAND_ID)

    private int mBrandId;
    private static final String FIELD_INVENTORY = "inventory";
    @SerializedName(FIELD_INVENTORY)

    private int mInventory;

    public void setPlace(String place) {
        mPlace = place;
    }

    public String getPlace() {
        return mPlace;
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

    public void setGoodsName(String goodsName) {
        mGoodsName = goodsName;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public void setGoodsSpecification(String goodsSpecification) {
        mGoodsSpecification = goodsSpecification;
    }

    public String getGoodsSpecification() {
        return mGoodsSpecification;
    }

    /**
     * Stores the price with no rounding and no sign check.
     */
    public void setShopPrice(double shopPrice) {
        mShopPrice = shopPrice;
    }

    public double getShopPrice() {
        return mShopPrice;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setInventory(int inventory) {
        mInventory = inventory;
    }

    public int getInventory() {
        return mInventory;
    }

    /**
     * Builds one line in declaration order from place to brandId; null strings show as null.
     */
    @Override
    public String toString() {
        return "place = " + mPlace +
                ", goodsThumb = " + mGoodsThumb +
                ", goodsId = " + mGoodsId +
                ", goodsName = " + mGoodsName +
                ", goodsSpecification = " + mGoodsSpecification +
                ", shopPrice = " + mShopPrice +
                ", brandId = " + mBrandId;
    }
}
