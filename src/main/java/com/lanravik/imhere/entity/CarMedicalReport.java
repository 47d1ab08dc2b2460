/*
 * Groups one car check-up report: a trip report, a drive-data sample and a list of fault records,
 * all serializable together. Each part starts null until it is set.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarMedicalReport implements Serializable {

	/**
	 * @Describe TODO 车辆体检报告
	 */
	public TravelReport mTravelReport;//行车报告
	public CarDriveData mCarDriveData;//车本体数据
	public ArrayList<CarFaultInfos> carFaultInfoList;//故障信息
	
	private static final long serialVersionUID = -8944111405943286524L;

}
