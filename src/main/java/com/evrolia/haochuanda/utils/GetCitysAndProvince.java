/*
 * A single static instance, returned by instanse(), exposes a fixed table of array resource ids
 * with one entry per province list item. Looking up a province's index in that table gives the
 * resource that holds that province's cities.
 */
package com.evrolia.haochuanda.utils;

import com.evrolia.haochuanda.R;

/**
 * 省份对应的城市数组，下标与 R.array.province_item 一致（第 0 项为"全部"）
 */
public class GetCitysAndProvince {
	private static final GetCitysAndProvince instance = new GetCitysAndProvince();
	/**
	 * There are 35 ids: city_all sits at index 0, so index 1 is city_beijing and the last, index
	 * 34, is city_aomen.
	 */
	private final int[] city = {
			R.array.city_all,
			R.array.city_beijing,
			R.array.city_tianjin,
			R.array.city_hebei,
			R.array.city_shanxi,
			R.array.city_neimenggu,
			R.array.city_liaoning,
			R.array.city_jilin,
			R.array.city_heilongjiang,
			R.array.city_shanghai,
			R.array.city_jiangsu,
			R.array.city_zhejiang,
			R.array.city_anhui,
			R.array.city_fujian,
			R.array.city_jiangxi,
			R.array.city_shandong,
			R.array.city_henan,
			R.array.city_hubei,
			R.array.city_hunan,
			R.array.city_guangdong,
			R.array.city_guangxi,
			R.array.city_hainan,
			R.array.city_chongqing,
			R.array.city_sichuan,
			R.array.city_guizhou,
			R.array.city_yunnan,
			R.array.city_xizang,
			R.array.city_shaanxi,
			R.array.city_gansu,
			R.array.city_qinghai,
			R.array.city_ningxia,
			R.array.city_xinjiang,
			R.array.city_taiwan,
			R.array.city_xianggang,
			R.array.city_aomen
	};

	public static GetCitysAndProvince instanse() {
		return instance;
	}

	/**
	 * The field itself is returned, so a write into the array changes it for every caller.
	 */
	public int[] getCity() {
		return city;
	}
}
