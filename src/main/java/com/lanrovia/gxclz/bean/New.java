/*
 * Same shape as Hot: a SlideVo whose toString prints the thumb, id and name.
 */
package com.lanrovia.gxclz.bean;

public class New extends SlideVo {
    @Override
    public String toString() {
        return "goodsThumb = " + mGoodsThumb +
                ", goodsId = " + mGoodsId +
                ", goodsName = " + mGoodsName;
    }
}
