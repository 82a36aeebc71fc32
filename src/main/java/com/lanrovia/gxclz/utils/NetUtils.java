/*
 * Stateless helpers for input checks, device identity, the device key sent with requests, and
 * turning server error statuses into dialogs. getImei and getActKey together give the key: the
 * IMEI and user ID are packed into a text, scrambled and Base64-encoded, and SystemConfig.ACTKEY
 * holds the result. A caller can run showResultMsg on a parsed reply before its normal handling,
 * and a true result means a dialog is already up. Its -100 branch also logs the user out, the only
 * place in this class that writes shared state.
 */
package com.lanrovia.gxclz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.app.SystemConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    /**
     * 判断字符串是否为空
     *
     * @param str 需要判断的字符
     * @return
     */
    public static boolean isEmpty(String str) {
        // True for null, "" or text made only of whitespace such as "  ".
        return str == null || str.equals("") || str.trim().equals("");
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobiles) {
        // Rejects anything that is not 11 characters long before compiling the pattern, which
        // itself also demands 11 digits.
        if (mobiles.length() != 11) {
            return false;
        }
        // A leading 1, a second digit from 3 to 9, then nine more digits: "13800138000" matches,
        // and "12800138000" fails on the second digit.
        String telRegex = "^1[3-9][0-9]\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断邮箱名是否非法
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);

        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 返回手机IMEI
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // The literal text "null" is returned when the lookup throws, for example without the
        // phone-state permission, while a null from getDeviceId is passed on as null.
        String imei = "null";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;

    }

    /**
     * 生成激活码
     *
     * @param uid
     * @param imei
     * @return
     */
    public static String getActKey(String uid, String imei) {

        // Builds dc=<imei>|dt=ad|ui=<uid>, and null arguments become the text "null" through
        // append.
        StringBuffer originBuffer = new StringBuffer(
                new StringBuilder().append("dc=").append(imei).append("|dt=ad|ui=").append(uid).toString());
        // Everything but the last character is reversed, and the last character is kept at the
        // end: imei "123" and uid "7" give dc=123|dt=ad|ui=7, then =iu|da=td|321=cd followed by 7.
        // With an empty uid, the kept character is the final =.
        StringBuffer sub_start = new StringBuffer(originBuffer.substring(0, originBuffer.length() - 1));
        StringBuffer sub_end = new StringBuffer(originBuffer.substring(originBuffer.length() - 1, originBuffer.length()));
        StringBuffer resultBuffer = new StringBuffer(new StringBuilder().append(sub_start.reverse().toString())
                .append(sub_end.toString()).toString());
        byte[] by = resultBuffer.toString().getBytes();
        // Base64.DEFAULT wraps long output and ends it with a newline, so the key carries that
        // line break.
        String result = Base64.encodeToString(by, Base64.DEFAULT);
        return result;
    }

    /**
     * 显示返回数据的提示信息
     *
     * @param activity
     * @param json
     * @return
     * @throws JSONException
     */
    public static boolean showResultMsg(final Activity activity, JSONObject json) throws JSONException {
        // A null json, or any status not listed below (success codes included), returns false with
        // nothing shown. Each listed status shows one message dialog and returns true.
        if (json != null) {

            // getInt throws JSONException when status is missing or not numeric, and that
            // exception goes to the caller.
            if (json.getInt("status") == -1) {
                Utils.showMessage(activity, "", "你的购物车为空");
                return true;
            } else if (json.getInt("status") == -2) {
                Utils.showMessage(activity, "", "库存为空");
                return true;
            } else if (json.getInt("status") == -3) {
                // optString gives "" for a missing data field, so the message then reads just
                // 库存不足. When the data text is present, it is put in front.
                String msg = json.optString("data");
                msg = msg == null ? "" : msg;
                Utils.showMessage(activity, "", (msg + "库存不足"));
                return true;
            } else if (json.getInt("status") == -69) {
                // Same prefixing as -3, with the data text placed between 对不起, and 商品已下架.
                String msg = json.optString("data");
                msg = msg == null ? "" : msg;
                Utils.showMessage(activity, "", ("对不起," + msg + "商品已下架"));
                return true;
            } else if (json.getInt("status") == -4) {
                Utils.showMessage(activity, "", "订单金额有误");
                return true;
            } else if (json.getInt("status") == -5) {
                Utils.showMessage(activity, "", "下单超时");
                return true;
            } else if (json.getInt("status") == -6) {
                Utils.showMessage(activity, "", "你选的配送柜已满，请选择其它配送时间段或配送地址");
                return true;
            } else if (json.getInt("status") == -11) {
                Utils.showMessage(activity, "", "请输入手机号");
                return true;
            } else if (json.getInt("status") == -12) {
                Utils.showMessage(activity, "", "验证码已存在");
                return true;
            } else if (json.getInt("status") == -13) {
                Utils.showMessage(activity, "", "该手机号码已注册");
                return true;
            } else if (json.getInt("status") == -14) {
                Utils.showMessage(activity, "", "用户名已存在");
                return true;
            } else if (json.getInt("status") == -15) {
                Utils.showMessage(activity, "", "验证码不正确");
                return true;
            } else if (json.getInt("status") == -16) {
                Utils.showMessage(activity, "", "手机号码不存在");
                return true;
            } else if (json.getInt("status") == -20) {
                Utils.showMessage(activity, "", "支付状态不正常");
                return true;
            } else if (json.getInt("status") == -30) {
                Utils.showMessage(activity, "", "页码超出");
                return true;
            } else if (json.getInt("status") == -31) {
                Utils.showMessage(activity, "", "选择收藏的商品为不存在");
                return true;
            } else if (json.getInt("status") == -32) {
                Utils.showMessage(activity, "", "已经收藏过该商品");
                return true;
            } else if (json.getInt("status") == -33) {
                Utils.showMessage(activity, "", "收藏列表为空");
                return true;
            } else if (json.getInt("status") == -34) {
                Utils.showMessage(activity, "", "邮箱已经存在");
                return true;
            } else if (json.getInt("status") == -35) {
                Utils.showMessage(activity, "", "ecshop标识不存在");
                return true;
            } else if (json.getInt("status") == -36) {
                Utils.showMessage(activity, "", "旧密码错误");
                return true;
            } else if (json.getInt("status") == -50) {
                Utils.showMessage(activity, "", "绑卡失败，网络连接异常");
                return true;
            } else if (json.getInt("status") == -51) {
                Utils.showMessage(activity, "", "绑卡失败，银行卡号与联名卡号不一致，请重新绑定");
                return true;
            } else if (json.getInt("status") == -52) {
                Utils.showMessage(activity, "", "绑卡失败，该卡已经与其它用户绑定，请重新绑定");
                return true;
            } else if (json.getInt("status") == -53) {
                Utils.showMessage(activity, "", "绑卡失败，请联系客户人员操作，谢谢！");
                return true;
            } else if (json.getInt("status") == -55) {
                Utils.showMessage(activity, "", "该充值卡已售完");
                return true;
            } else if (json.getInt("status") == -59) {
                Utils.showMessage(activity, "", "积分兑换验证码已存在");
                return true;
            } else if (json.getInt("status") == -93) {
                Utils.showMessage(activity, "", "用户名或密码错误");
                return true;
            } else if (json.getInt("status") == -94) {
                Utils.showMessage(activity, "", "没有可分配的预付卡");
                return true;
            } else if (json.getInt("status") == -95) {
                Utils.showMessage(activity, "", "用户已存在预付卡号");
                return true;
            } else if (json.getInt("status") == -96) {
                Utils.showMessage(activity, "", "设备号或标识为空");
                return true;
            } else if (json.getInt("status") == -97) {
                Utils.showMessage(activity, "", "加密字符串为空");
                return true;
            } else if (json.getInt("status") == -98) {
                Utils.showMessage(activity, "", "没有登录");
                return true;
            } else if (json.getInt("status") == -99) {
                Utils.showMessage(activity, "", "用户id不存在");
                return true;
            } else if (json.getInt("status") == -100) {
                // Status -100 passes a click listener, so the logout below runs only when that
                // listener fires, not when the dialog appears.
                Utils.showMessage(activity, "", "您的账号在另外一台设备登录了！如果非本人操作，请确认您的账号安全!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login state is cleared first, and the key is rebuilt with an empty user
                        // ID so later requests carry the device key without a user.
                        SystemConfig.isLogin = false;
                        SystemConfig.loginUserModel = null;
                        SystemConfig.ACTKEY = NetUtils.getActKey("", SystemConfig.IMEI);

                        // Mode 0 is MODE_PRIVATE. Only the saved password is removed, other
                        // preferences stay, and commit writes before the restart below.
                        SharedPreferences preferences = activity.getSharedPreferences(SystemConfig.PREFERENCES_NAME, 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(SystemConfig.PSW);
                        editor.commit();

                        // The cart badge is reset to zero along with the login state.
                        MainTabActivity.remind(0);

                        Intent intent = new Intent(activity, MainTabActivity.class);
                        // CLEAR_TOP finishes the activities above an existing MainTabActivity, and
                        // SINGLE_TOP lets that instance be reused instead of recreated.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);

                        dialog.dismiss();
                    }
                });
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }


    }
}
