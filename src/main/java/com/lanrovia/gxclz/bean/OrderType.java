package com.lanrovia.gxclz.bean;

/**
 * The constants are lowercase, so name() returns these exact spellings, and renaming one changes
 * that text.
 */
public enum OrderType {
    /**分类*/
    cat_id,
    /**品牌id*/
    brand_id,
    /**价格*/
    shop_price,
    /**点赞*/
    click_count
}
