package com.dradador.module.askbar.bean;

/**
 * 可邀请回答的人员（GetInvitationPeople 的 Data 元素）。
 */
public class PersionBean {
	/**
	 * ID keys invitePeople on the ask page, and CnName is sent in InvitedUserNames.
	 */
	public String ID;
	public String CnName;
	public String DepartmentName;
}
