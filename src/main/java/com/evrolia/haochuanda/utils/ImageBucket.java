/*
 * Mutable holder for a bucket name, its ImageItem list and a separately set count.
 */
package com.evrolia.haochuanda.utils;

import java.util.List;

/**
 * 文件名：ImageBucket.java
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
