/*
 * Holds one organization's id, name and type; only id and name have getters, and the empty
 * constructor leaves all three unset.
 */
package com.talletia.weidian.bean;

/**
 * 代理商信息，来自 userOrgConfig
 */
public class AgencyInfo {
	private int orgid; // 机构id
	private String orgname; // 机构名称
	private String orgtype; // 机构类型

	public AgencyInfo() {

	}

	public AgencyInfo(int orgid, String orgname, String orgtype) {
		this.orgid = orgid;
		this.orgname = orgname;
		this.orgtype = orgtype;
	}

	public int getOrgid() {
		return orgid;
	}

	public String getOrgname() {
		return orgname;
	}
}
