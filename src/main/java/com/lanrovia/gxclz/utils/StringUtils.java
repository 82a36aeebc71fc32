/*
 * Provides a null-safe emptiness test. A string of spaces counts as non-empty, so "  " gives
 * false.
 */
package com.lanrovia.gxclz.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 判断字符串是否为空
     * True for null and for "". Whitespace is not trimmed: callers trim their input themselves
     * where they need it.
     *
     * @param str 需要判断的字符串
     * @return
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
