/*
 * Carries a driving report with mileage, displacement, fuel figures and a rank, plus an array of
 * per-day average fuel entries.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * 行车报告实体类
 */
public class TravelReport implements Serializable {
	private static final long serialVersionUID = -2732427453485534189L;
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 行车里程（千米）
	 */
	public String mileage;
	/**
	 * 位移（千米）
	 */
	public String displacement;
	/**
	 * 平均油耗(L/100km)
	 */
	public String averageOilWear;
	/**
	 * 与月平均公里相比的百分比
	 */
	public String monthMileage;
	/**
	 * 月平均公里
	 */
	public String travelTime;
	/**
	 * 行车排名
	 */
	public int rank;
	/**
	 * 日平均油耗
	 */
	public Daily[] dailys;

	/**
	 * Daily is an inner, non-static class, so every instance needs an enclosing TravelReport to be
	 * created, and serializing a Daily also writes that enclosing report.
	 */
	public class Daily implements Serializable{
		private static final long serialVersionUID = 844761870335501860L;
		/**
		 * 行车日期 ： yyyy-MM-dd HH:mm:ss
		 */
		public String day;
		/**
		 * 日平均油耗
		 */
		public String avgOilWear;
	}
}
