/*
 * Holds nine string fields for a logged-in user, each with its own setter and getter. Nothing is
 * checked or derived, so a field stays null until it is set, and a setter stores null or any text
 * as given.
 */
package com.lanrovia.gxclz.model;

/**
 * 登著用户信息模型(登著且登著成功后数据)
 */
public class LoginUserModel
{
	private String uid;
	private String psw;
	private String user_name;
	private String mobile_phone;
	private String email;
	private String brand_card;
	private String money_account;
	private String money_remain_account;
	private String money_remain_valid;
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return this.uid;
	}

	public void setBrandCard(String brand_card)
	{
		this.brand_card = brand_card;
	}

	public String getBrandCard()
	{
		return this.brand_card;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return this.email;
	}
	
	public void setPsw(String psw)
	{
		this.psw = psw;
	}

	public String getPsw()
	{
		return this.psw;
	}
	
	public void setMobilePhone(String mobile_phone)
	{
		this.mobile_phone = mobile_phone;
	}

	public String getMobilePhone()
	{
		return this.mobile_phone;
	}
	
	public void setUserName(String user_name)
	{
		this.user_name = user_name;
	}

	public String getUserName()
	{
		return this.user_name;
	}
	
	public void setMoneyAccount(String money_account)
	{
		this.money_account = money_account;
	}

	public String getMoneyAccount()
	{
		return this.money_account;
	}
	
	
	/**
	 * Fills money_remain_account. setMoneyRemainValid below takes a parameter with the same name,
	 * money_remain, but fills a different field, so the method called decides which value is
	 * stored.
	 */
	public void setMoneyRemainAccount(String money_remain)
	{
		this.money_remain_account = money_remain;
	}

	public String getMoneyRemainAccount()
	{
		return this.money_remain_account;
	}
	
	public void setMoneyRemainValid(String money_remain)
	{
		this.money_remain_valid = money_remain;
	}

	public String getMoneyRemainValid()
	{
		return this.money_remain_valid;
	}
}
