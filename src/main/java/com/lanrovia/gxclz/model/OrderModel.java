/*
 * Holds one order with its goods lines. It keeps every value as given and applies no status logic
 * of its own.
 */
package com.lanrovia.gxclz.model;

import java.util.ArrayList;

/**
 * 订单模型
 * order_id, order_sn, status (free text such as "待付款" or "已取消"), sum, best_time and the goods of
 * an order of the order list reply.
 */
public class OrderModel
{
	private String id;
	private String orderNo;
	/**
	 * Free text, so any check on it must compare whole strings such as "待付款".
	 */
	private String state;
	private String money;
	private String deliveryTime;
	/**
	 * Null until setGoodList is called. The list passed in is stored itself, not copied.
	 */
	private ArrayList<GoodsModel> goodList;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setOrderNo(String orderNo)
	{
		this.orderNo = orderNo;
	}

	public String getOrderNo()
	{
		return this.orderNo;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getState()
	{
		return this.state;
	}

	public void setMoney(String money)
	{
		this.money = money;
	}

	public String getMoney()
	{
		return this.money;
	}

	public void setDeliveryTime(String deliveryTime)
	{
		this.deliveryTime = deliveryTime;
	}

	public String getDeliveryTime()
	{
		return this.deliveryTime;
	}

	public void setGoodList(ArrayList<GoodsModel> goodList)
	{
		this.goodList = goodList;
	}

	public ArrayList<GoodsModel> getGoodList()
	{
		// Returns the stored list itself, so a caller that changes it changes this order.
		return this.goodList;
	}
}
