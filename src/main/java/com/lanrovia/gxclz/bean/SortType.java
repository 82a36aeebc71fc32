package com.lanrovia.gxclz.bean;

/**
 * name() yields exactly "desc" or "asc", so keep the lowercase spelling.
 */
public enum SortType {
    /**降序*/
    desc,
    /**升序*/
    asc
}
