/*
 * Serializable record for one car brand entry, holding its id, name, parent id, creation time,
 * image and display fields.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;

public class CarBrand implements Serializable {

	/**
	 * @Describe TODO 车辆品牌
	 */
	public int carId;
	public String carName;
	public int carParent;
	public String gmt_create;
	public String image;
	public String isShow;
	/**
	 * A plain boolean that defaults to false and is serialized along with the brand data.
	 */
	public boolean isChecked;
	
	private static final long serialVersionUID = -1130445658658549980L;

}
