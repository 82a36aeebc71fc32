/*
 * Holds one goods line used by the cart, favourites and order lists. All fields are set and read
 * directly, with prices and counts kept as text.
 */
package com.lanrovia.gxclz.model;

/**
 * 商品模型(购物车、收藏、订单中的商品)
 * goods_id, rec_id, goods_name, shop_price/goods_price, place, goods_specifications, goods_thumb,
 * goods_number and is_on_sale of a reply. price and amount hold numeric text. isOnSale is 1 when the goods
 * is on sale and 0 when it has been taken off the shelves.
 */
public class GoodsModel
{
	private String id;
	private String recId;
	private String name;
	/**
	 * Numeric text, for example "12.50". Any arithmetic needs parsing by the caller, and a value
	 * never set stays null.
	 */
	private String price;
	private String place;
	private String size;
	private String imagesUrl;
	/**
	 * Numeric text such as "2". Totals must parse it first.
	 */
	private String amount;
	/**
	 * An int defaults to 0, so a line whose flag was never set reads as taken off the shelves.
	 */
	private int isOnSale;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setRecId(String recId)
	{
		this.recId = recId;
	}

	public String getRecId()
	{
		return this.recId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getPrice()
	{
		return this.price;
	}

	public void setPlace(String place)
	{
		this.place = place;
	}

	public String getPlace()
	{
		return this.place;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getSize()
	{
		return this.size;
	}

	public void setImagesUrl(String imagesUrl)
	{
		this.imagesUrl = imagesUrl;
	}

	public String getImagesUrl()
	{
		return this.imagesUrl;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getAmount()
	{
		return this.amount;
	}

	public void setIsOnSale(int isOnSale)
	{
		this.isOnSale = isOnSale;
	}

	public int getIsOnSale()
	{
		return this.isOnSale;
	}
}
