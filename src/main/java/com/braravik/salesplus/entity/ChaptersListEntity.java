/*
 * Serializable holder for one chapter entry: title, video title, time, episode, two ids and an obj
 * string, each with a pass-through getter and setter.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

public class ChaptersListEntity implements Serializable{

	private String title;
	
	private String videotitle;
	
	private String ltime;
	
	/**
	 * episode and ltime are text, so ordering chapters as numbers means parsing them first. As
	 * strings, "10" sorts before "9".
	 */
	private String episode;
	
	private String id;

	private String video_topic_id;

	/**
	 * obj is stored and returned as set, with no parsing in this class.
	 */
	private String obj;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getVideotitle() {
		return videotitle;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}

	public String getLtime() {
		return ltime;
	}

	public void setLtime(String ltime) {
		this.ltime = ltime;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getVideo_topic_id() {
		return video_topic_id;
	}

	public void setVideo_topic_id(String video_topic_id) {
		this.video_topic_id = video_topic_id;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
