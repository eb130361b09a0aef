/*
 * Holds one notification: a numeric id, a page index, an id string for a league or contact, the
 * message and a league user. It only stores values; the ints start at 0 and the strings at null.
 */
package com.belrofen.employee.pojo;

public class NotifiactionModel {
	private int id;
	private int pageIndex;
	private String leagueIdOrContactId;
	private String message;
	private String leagueUser;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getLeagueIdOrContactId() {
		return leagueIdOrContactId;
	}

	public void setLeagueIdOrContactId(String leagueIdOrContactId) {
		this.leagueIdOrContactId = leagueIdOrContactId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLeagueUser(String leagueUser) {
		this.leagueUser = leagueUser;
	}
}
