/*
 * Base for slide goods entries: Gson binds goods_thumb, goods_id and goods_name into its protected
 * fields. Gson also fills these inherited fields when it reads a subclass such as New or Hot.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

public class SlideVo {

    /**
     * Protected, so the subclass toString methods can read the fields and constants directly.
     */
    protected static final String FIELD_GOODS_THUMB = "goods_thumb";
    @SerializedName(FIELD_GOODS_THUMB)

    protected String mGoodsThumb;
    protected static final String FIELD_GOODS_ID = "goods_id";
    @SerializedName(FIELD_GOODS_ID)

    protected int mGoodsId;
    protected static final String FIELD_GOODS_NAME = "goods_name";
    @SerializedName(FIELD_GOODS_NAME)

    protected String mGoodsName;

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

}
