/*
 * Carries the four order values that WXpayApi turns into a unified-order request. money is yuan
 * text that genProductArgs converts to fen.
 */
package com.lanrovia.gxclz.pay.wxpay;

/**
 * 微信支付订单信息
 */
public class WXOrderModel {

	// 支付金额（元）
	private String money;
	// 服务器异步通知地址
	private String notifyUrl;
	// 商品名称
	private String productName;
	// 商户订单号
	private String tradeNo;

	/**
	 * Must parse as a number, since genProductArgs calls Double.valueOf on it.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
