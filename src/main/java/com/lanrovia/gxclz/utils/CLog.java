/*
 * Static logging helpers that write to the Android log under a fixed tag when a debug switch is
 * on, plus a Toast helper gated by its own switch.
 */
package com.lanrovia.gxclz.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class CLog {

    private static boolean isLog = true; //调试模式：true为是，false为否。

    private static boolean isToastLog = false; // Toast调试模式：true为是，false为否。

    public static void v(String msg) {
        if (isLog) {
            Log.v("Tag", msg);
        }
    }

    public static void d(String msg) {
        if (isLog) {
            Log.d("Tag", msg);
        }
    }

    public static void i(String msg) {
        if (isLog) {
            Log.i("Tag", msg);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e("Tag", msg);
        }
    }

    public static void w(String msg) {
        if (isLog) {
            Log.w("Tag", msg);
        }
    }

    public static void toast(Context context, String msg) {
        if (isToastLog) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void l(String msg) {
        if (isLog) {
            int maxLogSize = 2000;
            // Runs length/2000 + 1 times to keep each log line short: 4500 characters log
            // [0,2000), [2000,4000) and [4000,4500), while a length of exactly 4000 ends with an
            // empty chunk.
            for (int i = 0; i <= msg.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > msg.length() ? msg.length() : end;
                Log.i("CLTag", msg.substring(start, end));
            }
        }
    }
}
