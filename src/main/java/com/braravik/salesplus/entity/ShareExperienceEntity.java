/*
 * Serializable holder for one shared-experience post: title, content, tag, time, author name,
 * avatar path, and like and comment counts. All values are strings, read and written only through
 * pass-through accessors.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 分享经验列表展示：分享经验列表页
 */
public class ShareExperienceEntity implements Serializable
{
	//分享标题
	private String share_title;
	//点赞数
	private String praise_count;
	//拼接头像路径
	private String user_pic;
	//标签
	private String labeltag;
	//分享内容
	private String share_context;
	//添加时间
	private String add_time;
	//评论数
	private String com_count;
	//未点赞
	private String no_zan;
	//列表id
	private String id;
	//响应的姓名
	private String uname;

	
	/**
	 * Returns the tag text as stored, with no splitting into separate tags here.
	 */
	public String getLabeltag(){
		return labeltag;
	}
	
	public void setLabeltag(String labeltag){
		this.labeltag = labeltag;
	}
	
	
	
	/**
	 * add_time is text rather than a parsed date, so sorting on it gives string order unless the
	 * caller parses it.
	 */
	public String getAdd_time(){
		return add_time;
	}
	
	public void setAdd_time(String add_time){
		this.add_time = add_time;
	}
	
	/**
	 * 未点赞
	 * @return
	 */
	public String getNo_zan(){
		// The value is stored as a string, and no allowed values are checked here.
		return no_zan;
	}
	
	public void setNo_zan(String no_zan){
		this.no_zan = no_zan;
	}
	
	/**
	 * 列表id
	 * @return
	 */
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	/**
	 * 响应的姓名
	 * @return
	 */
	public String getUname(){
		return uname;
	}
	
	public void setUname(String uname){
		this.uname = uname;
	}

	/**
	 * The avatar path is returned exactly as set, with no prefix added in this class.
	 */
	public String getUser_pic()
	{
		return user_pic;
	}

	public void setUser_pic(String user_pic)
	{
		this.user_pic = user_pic;
	}

	public String getShare_title()
	{
		return share_title;
	}

	public void setShare_title(String share_title)
	{
		this.share_title = share_title;
	}

	public String getShare_context()
	{
		return share_context;
	}

	public void setShare_context(String share_context)
	{
		this.share_context = share_context;
	}

	/**
	 * praise_count and com_count are strings. To increment one, a caller parses, adds and sets the
	 * text back: "4" parsed to 4 plus 1 is stored as "5".
	 */
	public String getPraise_count()
	{
		return praise_count;
	}

	public void setPraise_count(String praise_count)
	{
		this.praise_count = praise_count;
	}

	public String getCom_count()
	{
		return com_count;
	}

	public void setCom_count(String com_count)
	{
		this.com_count = com_count;
	}
	
}
