/*
 * Plain serializable holder for one top-up card. Values are stored and returned as given, and none
 * of the numeric strings are parsed.
 */
package com.lanrovia.gxclz.model;

import java.io.Serializable;

/**
 * 充值卡模型
 * A top-up card of the card list reply (id, market_price, number, shop_price, title). shopPrice is the
 * amount paid, marketPrice the amount credited, number the count of cards left. All values are kept as
 * the strings the server sent. Serializable because ChargeActivity receives it in an Intent extra ("model").
 */
public class ChargeCardModel implements Serializable
{
	/**
	 * A fixed version id, so a card passed in an extra is deserialized under the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String marketPrice;
	private String shopPrice;
	/**
	 * Kept as text, so comparing it or counting with it needs parsing by the caller, and a value
	 * never set stays null.
	 */
	private String number;
	private String title;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setMarketPrice(String marketPrice)
	{
		this.marketPrice = marketPrice;
	}

	public String getMarketPrice()
	{
		return this.marketPrice;
	}

	public void setShopPrice(String shopPrice)
	{
		this.shopPrice = shopPrice;
	}

	public String getShopPrice()
	{
		return this.shopPrice;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getNumber()
	{
		return this.number;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
