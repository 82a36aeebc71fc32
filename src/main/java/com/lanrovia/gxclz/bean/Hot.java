/*
 * Adds only a toString over the three inherited goods fields to SlideVo.
 */
package com.lanrovia.gxclz.bean;

public class Hot extends SlideVo {
    @Override
    public String toString() {
        return "goodsThumb = " + mGoodsThumb +
                ", goodsId = " + mGoodsId +
                ", goodsName = " + mGoodsName;
    }
}
