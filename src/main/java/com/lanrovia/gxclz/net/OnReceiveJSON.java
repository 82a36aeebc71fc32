package com.lanrovia.gxclz.net;

import org.json.JSONObject;

/**
 * 请求数据回调
 */
public interface OnReceiveJSON {

    /**
     * 获取数据
     * @param json JSONObject
     */
    public void onReceiveJSON(JSONObject json);

    /**
     * 请求发生的异常
     * @param ex Exception
     */
    public void onPostException(Exception ex);
}
