/*
 * Lazily created single instance holding shared product data: a list of title maps and a stored
 * position, which any caller can read or replace.
 */
package com.evrolia.haochuanda.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 与商品相关数据的交互与存储
 * 
 *
 */
public class ProductDataCenter {

	private static ProductDataCenter productDataCenter;

	private ArrayList<HashMap<String, Object>> topTitleData;
	private int BBSTitlrPos;
	
	public int getBBSTitlrPos() {
		return BBSTitlrPos;
	}

	public void setBBSTitlrPos(int bBSTitlrPos) {
		BBSTitlrPos = bBSTitlrPos;
	}

	//获取单例对象
	public static ProductDataCenter getInstance() {
		// Built on the first call, and every later call returns that same instance.
		if (productDataCenter == null) {
			productDataCenter = new ProductDataCenter();
		}
		return productDataCenter;
	}

	public ArrayList<HashMap<String, Object>> getTopTitleData() {
		return topTitleData;
	}

	public void setTopTitleData(ArrayList<HashMap<String, Object>> topTitleData) {
		this.topTitleData = topTitleData;
	}
	
}
