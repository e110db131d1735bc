/*
 * Serializable holder for one related-video item. All fields are strings with pass-through getters
 * and setters and no checks or conversion, so ids, counts and times stay exactly the text they
 * were set to. Each one is null until its setter is called.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**相关视频实体类**/

public class AboutVideoEntity implements Serializable{

	private String id;

	private String title;

	private String pic;

	private String ltime;

	/**
	 * plays and ltime are text, so any numeric use, such as sorting by play count, needs parsing
	 * and a null check by the caller.
	 */
	private String plays;

	private String episode;

	private String video_type_id;

	private String videotitle;

	private String obj;

	private String video_topic_id;



	/**
	 * Each getter returns the stored reference, and each setter overwrites it with whatever it is
	 * given, including null or an empty string.
	 */
	public String getVideo_topic_id() {
		return video_topic_id;
	}

	public void setVideo_topic_id(String video_topic_id) {
		this.video_topic_id = video_topic_id;
	}

	public String getTitle() {
		return title;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLtime() {
		return ltime;
	}

	public void setLtime(String ltime) {
		this.ltime = ltime;
	}

	public String getPlays() {
		return plays;
	}

	public void setPlays(String plays) {
		this.plays = plays;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getVideo_type_id() {
		return video_type_id;
	}

	public void setVideo_type_id(String video_type_id) {
		this.video_type_id = video_type_id;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}


	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
