/*
 * Plain data holder with no logic for a reply whose data list has one entry per record.
 */
package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

import java.util.List;

public class ContentUnionWarningResponse implements INonProguard{

	public List<Data> data;
	
	/**
	 * Each entry pairs a yesterday value with an eveday value and a ratio field for views, cpm,
	 * visit pv, detail pv and divide, plus a customer id, two type codes, an exceed flag, a
	 * threshold and a date string.
	 */
	public static class Data implements INonProguard{


		public long customerid;
		public int biztype;
		public int mediumtype;
		public long yesterdayViews;
		public long evedayViews;
		public double viewsRatio;
		public double yesterdayCpm;
		public double evedayCpm;
		public double cpmRatio;
		public int yesterdayVisitPv;
		public int evedayVisitPv;
		public double visitPvRatio;
		public int yesterdayDetailPv;
		public int evedayDetailPv;
		public double detailPvRatio;
		public double yesterdayDivide;
		public double evedayDivide;
		public double divideRatio;
		public int isExceed;
		public double accountThreshold;
		public String countdate;
	}
}
