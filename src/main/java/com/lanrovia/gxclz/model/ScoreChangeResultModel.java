/*
 * Holds one score-exchange record as set by the caller.
 */
package com.lanrovia.gxclz.model;

/**
 * 积分兑换结果模型
 * One entry of the score exchange record: its date (formatctime), the money and the result text
 * ("未兑换" or "已兑换").
 */
public class ScoreChangeResultModel
{
	private String date;
	/**
	 * Unlike the string amounts of the other models this is a double, so it can be summed
	 * directly, but sums show binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double money;
	private String result;

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDate()
	{
		return this.date;
	}

	public void setMoney(double money)
	{
		this.money = money;
	}

	public double getMoney()
	{
		return this.money;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getResult()
	{
		return this.result;
	}
}
