package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 客户管理联系人列表实体类
 */
public class ClientContactsEntity implements Serializable{
	/**
	 * There are no accessors, so these private fields are reached only through reflection or
	 * serialization.
	 */
	private String email;//邮件
	private String phone;//手机号
	private String id;//联系人id
	private String job_id;//岗位id
	private String name;//姓名
	private String company_id;//公司id
	private String telephone;//座机
}
