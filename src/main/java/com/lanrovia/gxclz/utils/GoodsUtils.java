/*
 * Sends two shop requests, add-to-favourites and add-to-cart, through the app-wide Volley queue
 * and reports the outcome to the user. Each call shows a loading dialog first, builds a GET URL
 * carrying the goods ID and the device key from SystemConfig, and queues a GsonRequest parsed into
 * ResponseBean. Both the success and error listeners dismiss the dialog before anything else, so
 * the dialog never stays up after a reply or a network failure. On a successful cart add, the
 * shared badge count is raised and pushed to the other screens.
 */
package com.lanrovia.gxclz.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.SearchActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.bean.ResponseBean;
import com.lanrovia.gxclz.fragment.HomeCategoryFragment;
import com.lanrovia.gxclz.view.LoadingDialog;

public class GoodsUtils {

    /**
     * 收藏商品
     *
     * @param context
     * @param goods_id 商品ID
     */
    public static void collectGoods(final Context context, int goods_id) {
        // The dialog is final so both listeners can close it, and it is created before the request
        // so it covers the whole round trip.
        final LoadingDialog loadingDialog = LoadingDialog.create(context, context.getResources().getString(R.string.loading));
        loadingDialog.show();
        String url = "http://www.shop.example:8810/index.php?" + "m=Home&c=Personinfo&a=collection&goods_id=" + goods_id + "&device_code=" + SystemConfig.ACTKEY;

        GsonRequest<ResponseBean> gsonRequest = new GsonRequest<ResponseBean>(url, ResponseBean.class,

                new Response.Listener<ResponseBean>() {
                    @Override
                    public void onResponse(ResponseBean response) {

                        loadingDialog.dismiss();
                        // A null parsed body closes the dialog and shows nothing. Success is
                        // judged only by whether the info text contains "success", and any other
                        // text counts as failure.
                        if (response != null) {
                            if (response.getInfo().contains("success")) {
                                ToastUtils.showToast(context, "收藏成功!");
                            } else {
                                ToastUtils.showToast(context, "收藏失败!");

                            }

                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                error.printStackTrace();
                ToastUtils.showToast(context, "收藏失败，请检查网络连接！");
            }
        });
        // Nothing is sent until the request is queued here, and the listeners run later, after
        // this method has returned.
        BaseApplication.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * 购买商品
     *
     * @param context
     * @param goods_id
     * @param goods_price
     * @param goods_number
     * @param goods_name
     */
    public static void buyGoods(final Context context, int goods_id, double goods_price, final int goods_number, String goods_name) {
        final LoadingDialog loadingDialog = LoadingDialog.create(context, context.getResources().getString(R.string.loading));
        loadingDialog.show();
        String url = "http://www.shop.example:8810/index.php?" + "m=Home&c=Order&a=addtocar&goods_id=" + goods_id + "&goods_number=" + goods_number
                + "&device_code=" + SystemConfig.ACTKEY;
        // 不记录 device_code
        Log.e("test", "url=" + url.substring(0, url.indexOf("&device_code=")));
        // goods_number is captured by the success listener, which adds it to the cart badge count
        // on status 1.
        GsonRequest<ResponseBean> gsonRequest = new GsonRequest<ResponseBean>(url, ResponseBean.class,

                new Response.Listener<ResponseBean>() {
                    @Override
                    public void onResponse(ResponseBean response) {

                        loadingDialog.dismiss();
                        if (response != null) {

                            // Each server status maps to one message. Statuses not listed, such as
                            // 2 or -7, fall to the generic failure toast.
                            switch (response.getStatus()) {
                                case 1:
                                    ToastUtils.showToast(context, "加入购物车成功!");
                                    // MainTabActivity holds the count, so it is updated first and
                                    // the other screens then read back the new total: a count of 3
                                    // plus a goods_number of 2 pushes 5 to all four.
                                    MainTabActivity.remind(MainTabActivity.getRemindCount() + goods_number);
                                    HomeCategoryFragment.remind(MainTabActivity.getRemindCount());
                                    GoodsDetailActivity.remind(MainTabActivity.getRemindCount());
                                    SearchActivity.remind(MainTabActivity.getRemindCount());
                                    break;
                                case -1:
                                    ToastUtils.showToast(context, "购物车为空");
                                    break;
                                case -2:
                                    ToastUtils.showToast(context, "库存为空");
                                    break;
                                case -3:
                                    ToastUtils.showToast(context, "库存不足");
                                    break;
                                case -6:
                                    ToastUtils.showToast(context, "配送柜子不足");
                                    break;
                                case -4:
                                    ToastUtils.showToast(context, "传入价格与系统计算价格误差大于1元");
                                    break;
                                case -5:
                                    ToastUtils.showToast(context, "下单超时");
                                    break;
                                case -69:
                                    // Delisted goods get a message dialog rather than a toast.
                                    Utils.showMessage(context, "", "对不起，该商品已下架");
                                    break;
                                case 0:
                                    ToastUtils.showToast(context, "取出数据为空，参数不全，入库等失败");
                                    break;
                                default:
                                    ToastUtils.showToast(context, "加入购物车失败!");
                            }

                            // The whole response is logged for every status, split into chunks by
                            // CLog.l.
                            CLog.l(response.toString());

                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                error.printStackTrace();
                ToastUtils.showToast(context, "加入购物车失败，请检查网络连接！");
            }
        });
        BaseApplication.getInstance().addToRequestQueue(gsonRequest);
    }
}
