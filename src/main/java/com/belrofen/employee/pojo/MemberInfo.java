/*
 * Serializable holder for one member's name, image URL and fb_id, each set and read through plain
 * accessors with no checks. All three start null until they are set.
 */
package com.belrofen.employee.pojo;

import java.io.Serializable;

public class MemberInfo implements Serializable {
	private String memberName;
	private String memberImageUrl;
	private String fb_id;

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberName() {

		return memberName;
	}

	public void setMemberImageUrl(String memberImageUrl) {
		this.memberImageUrl = memberImageUrl;
	}

	public String getMemberImageUrl() {

		return memberImageUrl;
	}
}
