/*
 * Plain public-field holder for a video's title, duration, size, file path and ID.
 */
package com.evrolia.haochuanda.domain;

public class VideoEntity {
	
	public String title;
	public int duration;
	public int size;
	public String filePath;
	public int ID;
	
}
