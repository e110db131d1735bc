/*
 * Serializable holder for one approval-list entry. It keeps counts, ids, status, title and
 * applicant name as strings behind plain getters and setters.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 审批信息实体类
 */
public class ApproveListEntity implements Serializable
{
	/**
	 * msgnum, total and rows are strings, so a caller must parse them and handle null or
	 * non-numeric text before doing arithmetic. For example, "3" must become 3 before it can be
	 * added.
	 */
	private String msgnum;//消息未读条数
	private String td_id; //列表id
	/**
	 * id and td_id are separate values; setting one never changes the other.
	 */
	private String id; //详情列表id访问接口参数
	private String total; //消息总共
	private String rows; //消息展示总数
	private String iname; //消息标题
	/**
	 * Status and type are raw strings, and no set of allowed values is enforced here.
	 */
	private String approval_istatus;//审批状态
	private String uname;//申请人姓名
	private String itype;//审批类型
	
	/**
	 * 消息未读条数
	 * @return
	 */
	public String getMsgnum() {
		return msgnum;
	}
	
	/**
	 * Setters do no validation and replace the previous value outright.
	 */
	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}
	
	/**
	 * 列表id
	 * @return
	 */
	public String getTd_id() {
		return td_id;
	}
	
	public void setTd_id(String td_id) {
		this.td_id = td_id;
	}
	
	
	/**
	 * 详情列表id访问接口参数
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * 消息总共
	 * @return
	 */
	public String getTotal() {
		return total;
	}
	
	public void setTotal(String total) {
		this.total = total;
	}
	
	/**
	 * 消息展示总数
	 * @return
	 */
	public String getRows() {
		return rows;
	}
	
	public void setRows(String rows) {
		this.rows = rows;
	}

	/**
	 * 消息标题
	 * @return
	 */
	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	/**
	 * 审批状态
	 * @return
	 */
	public String getApproval_istatus(){
		return approval_istatus;
	}

	public void setApproval_istatus(String approval_istatus) {
		this.approval_istatus = approval_istatus;
	}

	/**
	 * 申请人
	 * @return
	 */
	public String getUname() {
		return uname;
	}

	public void setUname(String uname){
		this.uname=uname;
	}

	/**
	 * 审批类型
	 * @return
	 */
	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}
}
