/*
 * Builds and shows an anchored dropdown popup in one call. It returns the window so the caller can
 * dismiss it or set a background afterwards.
 */
package com.lanrovia.gxclz.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 界面工具
 */
public class UiUtil {

    /**
     * 显示弹出窗口
     * Creates a focusable popup holding contentView with the given size, shows it below anchor
     * moved by xOff/yOff, and returns the shown window (never null). A touch outside the popup
     * dismisses it once the caller has given it a background.
     *
     * @param context
     * @param contentView 弹出窗口的内容
     * @param anchor      弹出窗口显示在其下方的视图
     * @param width       宽度（可为 MATCH_PARENT / WRAP_CONTENT）
     * @param height      高度（可为 MATCH_PARENT / WRAP_CONTENT）
     * @param xOff        水平偏移
     * @param yOff        垂直偏移
     * @return 已显示的 PopupWindow
     */
    public static PopupWindow showPopupWindow(Context context, View contentView, View anchor, int width, int height, int xOff, int yOff) {
        // The last argument makes the popup focusable, so it receives key events such as back
        // while it is shown.
        PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setOutsideTouchable(true);
        // The offsets are in pixels, relative to the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return popupWindow;
    }
}
