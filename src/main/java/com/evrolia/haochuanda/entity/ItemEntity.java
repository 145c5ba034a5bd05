/*
 * Serializable list entry holding the poster's head image address, title, content and image
 * addresses, so it can be put into an Intent or a Bundle. The one-argument constructor makes an
 * entry with only images and leaves the other fields null. Only imageUrls has a getter.
 */
package com.evrolia.haochuanda.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表条目：发布者头像、标题、内容和图片地址
 */
public class ItemEntity implements Serializable {
	private String headUrl;
	private String title;
	private String content;
	private ArrayList<String> imageUrls;

	public ItemEntity(String headUrl, String title, String content, ArrayList<String> imageUrls) {
		this.headUrl = headUrl;
		this.title = title;
		this.content = content;
		this.imageUrls = imageUrls;
	}

	public ItemEntity(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
}
