/*
 * Plain holder for one delivery address, filled and read only through its setters and getters. It
 * does no parsing or validation of its own, so every value keeps whatever the caller set, and a
 * field never set stays null.
 */
package com.lanrovia.gxclz.model;

import java.io.Serializable;

/**
 * 收货地址模型
 * Address of the user, as listed by the address list reply (address_id, consignee, mobile, tel, address,
 * city, district, community, is_default). city, district and community hold region ids, not names.
 * Serializable because screens pass it to each other in Intent extras ("address").
 */
public class AddressModel implements Serializable
{
	/**
	 * A fixed version id, so a serialized address in an extra is read back under the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mobile;
	private String phone;
	private String address;
	/**
	 * city, district and community carry region ids rather than names, so showing them to the user
	 * needs a lookup by id.
	 */
	private String city;
	private String district;
	private String community;
	/**
	 * A primitive field, so an address whose flag was never set reads as not default.
	 */
	private boolean isDefault;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getMobile()
	{
		return this.mobile;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getCity()
	{
		return this.city;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getDistrict()
	{
		return this.district;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	public String getCommunity()
	{
		return this.community;
	}

	public void setIsDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public boolean getIsDefault()
	{
		return this.isDefault;
	}
}
