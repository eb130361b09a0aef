/*
 * Carries one custom league: its id, name, icon, creation details, description, group name and
 * member count as strings, three flags, and lists of tournaments and members. It only stores what
 * callers set; nothing is parsed, checked or derived, and every field is null or false until it is
 * set.
 */
package com.belrofen.employee.pojo;

import java.util.ArrayList;

public class CustomLeagueInfo {
	private String customLeagueId;
	private String customLeagueName;
	private String customLeagueIcon;
	private String customLeagueCreatedOn;
	private String customLeagueCreatedBy;
	private String customLeagueDescription;
	private String xmppGroupName;
	/**
	 * Kept as text, so callers must parse it before doing arithmetic; a null or non-numeric value
	 * is not caught here.
	 */
	private String numberOfMembers;
	/**
	 * All three flags default to false, so an object built without calling their setters reads as
	 * not selected, not joined and not admin.
	 */
	private boolean isSelected;
	private boolean isJoined;
	private boolean isLeagueAdmin;
	/**
	 * The list setters store the caller's ArrayList reference itself and the getters hand that
	 * same list back, so changes made through either side show up in the other; each list is null
	 * until set.
	 */
	private ArrayList<TournamentInfo> tournamentList;
	private ArrayList<MemberInfo> memberList;
	/**
	 * Holds MemberInfo items like memberList, under its own getter and setter.
	 */
	private ArrayList<MemberInfo> leagueList;

	public String getCustomLeagueId() {
		return customLeagueId;
	}

	public void setCustomLeagueId(String customLeagueId) {
		this.customLeagueId = customLeagueId;
	}

	public String getCustomLeagueName() {
		return customLeagueName;
	}

	public void setCustomLeagueName(String customLeagueName) {
		this.customLeagueName = customLeagueName;
	}

	public String getCustomLeagueIcon() {
		return customLeagueIcon;
	}

	public void setCustomLeagueIcon(String customLeagueIcon) {
		this.customLeagueIcon = customLeagueIcon;
	}

	public String getCustomLeagueCreatedOn() {
		return customLeagueCreatedOn;
	}

	public void setCustomLeagueCreatedOn(String customLeagueCreatedOn) {
		this.customLeagueCreatedOn = customLeagueCreatedOn;
	}

	public String getCustomLeagueCreatedBy() {
		return customLeagueCreatedBy;
	}

	public void setCustomLeagueCreatedBy(String customLeagueCreatedBy) {
		this.customLeagueCreatedBy = customLeagueCreatedBy;
	}

	public String getCustomLeagueDescription() {
		return customLeagueDescription;
	}

	public void setCustomLeagueDescription(String customLeagueDescription) {
		this.customLeagueDescription = customLeagueDescription;
	}

	public String getXmppGroupName() {
		return xmppGroupName;
	}

	public void setXmppGroupName(String xmppGroupName) {
		this.xmppGroupName = xmppGroupName;
	}

	public String getNumberOfMembers() {
		return numberOfMembers;
	}

	public void setNumberOfMembers(String numberOfMembers) {
		this.numberOfMembers = numberOfMembers;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isJoined() {
		return isJoined;
	}

	public void setJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}

	public boolean getLeagueAdmin() {
		return isLeagueAdmin;
	}

	/**
	 * The same flag as getLeagueAdmin().
	 */
	public boolean isAdmin() {
		return isLeagueAdmin;
	}

	public void setLeagueAdmin(boolean isLeagueAdmin) {
		this.isLeagueAdmin = isLeagueAdmin;
	}

	public ArrayList<TournamentInfo> getTournamentList() {
		return tournamentList;
	}

	public void setTournamentList(ArrayList<TournamentInfo> tournamentList) {
		this.tournamentList = tournamentList;
	}

	public ArrayList<MemberInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<MemberInfo> memberList) {
		this.memberList = memberList;
	}

	public ArrayList<MemberInfo> getLeagueList() {
		return leagueList;
	}

	public void setLeagueList(ArrayList<MemberInfo> leagueList) {
		this.leagueList = leagueList;
	}
}
