/*
 * Holds three organization identifiers as public fields.
 */
package com.dradador.module.guide.domain;

/**
 * 机构配置：来自assets/config.xml或企业大学网址校验(CheckDomain)
 */
public class Guide {
	public String OrgID;
	public String OrgCode;
	public String OrgName;
}
