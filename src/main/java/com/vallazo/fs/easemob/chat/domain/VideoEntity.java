/*
 * Mutable holder with public fields for one video's ID, title, duration, size and file path.
 */
package com.vallazo.fs.easemob.chat.domain;

/**
 *
 * 视频bean
 */
public class VideoEntity {
	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;

	public VideoEntity() {
	}

}
