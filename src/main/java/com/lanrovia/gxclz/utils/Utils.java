/*
 * Collects static helpers used across screens: message dialogs built on CustomDialog.Builder,
 * whole-string regex checks for numbers, user names, passwords and Chinese names, and an intent
 * that hands an APK file to the system installer. The dialog helpers differ in who dismisses: the
 * three-argument form closes itself, while the listener forms leave dismissal to the listener.
 */
package com.lanrovia.gxclz.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrovia.gxclz.view.CustomDialog;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具：提示对话框、输入格式校验、安装 APK
 */
public class Utils {

    /**
     * 显示提示对话框，确定按钮关闭对话框
     *
     * @param context
     * @param title   标题
     * @param message 提示内容
     */
    public static void showMessage(Context context, String title, String message) {
        // The positive button gets an explicit dismissing listener. CustomDialog would also
        // dismiss on a null listener, so the result is the same either way.
        new CustomDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 显示提示对话框，点击确定时回调 listener（which 为 BUTTON_POSITIVE），由 listener 关闭对话框。
     * The dialog cannot be cancelled with the back key, so the listener always runs.
     *
     * @param context
     * @param title    标题
     * @param message  提示内容
     * @param listener 确定按钮的回调
     */
    public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示带确定、取消按钮的对话框。两个按钮都回调 listener，which 为
     * DialogInterface.BUTTON_POSITIVE 或 BUTTON_NEGATIVE，由 listener 关闭对话框。
     *
     * @param context
     * @param title    标题
     * @param message  提示内容
     * @param listener 按钮回调
     */
    public static void showMessageWithCancel(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
        dialog.show();
    }

    /**
     * 是否只由数字组成（空串为 false）
     */
    public static boolean isOnlyNumber(String str) {
        // Pattern.matches requires the whole string to match, so "12a" and "" give false and "007"
        // gives true.
        return str != null && Pattern.matches("[0-9]+", str);
    }

    /**
     * 用户名规则：必须以字母开头，由数字、字母、下划线组成，4-16位
     */
    public static boolean isMeetReg(String account) {
        // One leading letter plus 3 to 15 more characters makes 4 to 16 in total. "a123" passes;
        // "1abc" and "abc" fail.
        return account != null && Pattern.matches("[a-zA-Z][a-zA-Z0-9_]{3,15}", account);
    }

    /**
     * 密码规则：只能由数字、字母、下划线组成，6-16位
     */
    public static boolean isMeetPswReg(String psw) {
        return psw != null && Pattern.matches("[a-zA-Z0-9_]{6,16}", psw);
    }

    /**
     * 真实姓名规则：必须为汉字（长度由调用者另行检查）
     */
    public static boolean isMeetRealName(String name) {
        // The range is the common CJK Unified Ideographs block, so letters, digits, spaces and the
        // middle dot fail. "张三" passes.
        return name != null && Pattern.matches("[\\u4e00-\\u9fa5]+", name);
    }

    /**
     * 打开系统安装界面安装下载好的 APK。
     * Callers pass the application context, sometimes from a background thread, so the intent
     * starts a new task.
     *
     * @param context
     * @param apk 下载好的 APK 文件
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type is the one the platform package installer handles for APK files.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
