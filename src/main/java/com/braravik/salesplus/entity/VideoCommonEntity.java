/*
 * Serializable holder for one video summary: id, type id, iname, picture, voice_person, total and
 * play count. Each is a string with a matching getter and setter.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class VideoCommonEntity implements Serializable{

	private String id;

	private String video_type_id;

	private String iname;

	private String pic;

	private String voice_person;

	/**
	 * total and plays are text, so numeric comparisons need parsing and a null check first.
	 */
	private String total;

	private String plays;

	
	/**
	 * Each getter returns null for a field whose setter was never called.
	 */
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getVideo_type_id()
	{
		return video_type_id;
	}
	public void setVideo_type_id(String video_type_id)
	{
		this.video_type_id = video_type_id;
	}
	public String getIname()
	{
		return iname;
	}
	public void setIname(String iname)
	{
		this.iname = iname;
	}
	public String getPic()
	{
		return pic;
	}
	public void setPic(String pic)
	{
		this.pic = pic;
	}
	public String getVoice_person()
	{
		return voice_person;
	}
	public void setVoice_person(String voice_person)
	{
		this.voice_person = voice_person;
	}
	public String getTotal()
	{
		return total;
	}
	public void setTotal(String total)
	{
		this.total = total;
	}
	public String getPlays()
	{
		return plays;
	}
	public void setPlays(String plays)
	{
		this.plays = plays;
	}

}
