/*
 * Wraps Toast.makeText with LENGTH_SHORT so callers can show a short message in one call.
 */
package com.lanrovia.gxclz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtils {

    /**
     * 显示短时间的提示
     *
     * @param context
     * @param msg 提示内容
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
