/*
 * Mutable holder for one video's id, path, title, size and duration, all public fields.
 */
package com.braravik.salesplus.domain;

public class VideoEntity {

	/***ID:视频的ID**/

	public int ID;
	/**filePath：视频的路径**/

	public String filePath;
	/**title：视频的标题**/

	public String title;
	/**size：视频的大小**/

	public int size;
	/**duration：持续的时间**/

	public int duration;;
	
	
	
	
}
