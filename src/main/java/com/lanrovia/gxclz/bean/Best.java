/*
 * Reuses SlideVo's fields and only changes the text form to show the thumbnail, id and name.
 */
package com.lanrovia.gxclz.bean;

public class Best extends SlideVo {
	
	@Override
	public String toString() {
		return "goodsThumb = " + mGoodsThumb + ", goodsId = " + mGoodsId
				+ ", goodsName = " + mGoodsName;
	}

}
