/*
 * Carries the five values that AlipayApi.getOrderInfo puts into the payment string. Each value is
 * quoted as given, so a field left null appears there as the text null.
 */
package com.lanrovia.gxclz.pay.alipay;

/**
 * 支付宝订单信息
 */
public class AliOrderModel {

	// 支付金额（元）
	private String money;
	// 服务器异步通知地址
	private String notifyUrl;
	// 商品描述
	private String productDescription;
	// 商品名称
	private String productName;
	// 商户订单号
	private String tradeNo;

	public String getMoney() {
		return money;
	}

	/**
	 * Yuan as text, for example "0.01". It goes into total_fee without any conversion.
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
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
