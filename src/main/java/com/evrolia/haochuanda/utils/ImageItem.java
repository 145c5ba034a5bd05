package com.evrolia.haochuanda.utils;

/**
 * 相册中的一张图片（ImageBucket的元素）
 */
public class ImageItem {
}
