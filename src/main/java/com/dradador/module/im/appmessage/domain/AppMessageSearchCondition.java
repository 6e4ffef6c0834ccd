/*
 * Paging and filter values for a message query, defaulting to page 1 of 10.
 */
package com.dradador.module.im.appmessage.domain;

public class AppMessageSearchCondition {

	public int pageindex = 1;

	public int pagesize = 10;

	public int msgtype;

	public String category;
}
