/*
 * Holds one match result as shown to a user: tournament details, the user's own team and a
 * friend's team (id, name, image URL, short name), the match name, the winner text, the start date
 * and time, a brag status string and flag, and a result index. Every field has its own setter and
 * getter, with no validation and no derived values, so callers fill an instance field by field. It
 * is Serializable with a fixed version number.
 */
package com.belrofen.employee.pojo;

import java.io.Serializable;

public class ResultDetails implements Serializable{

	private static final long serialVersionUID = 1;
	private String tournamentName;
	
	private String status;
	private String gameType;
	private String startDate;
	private String tournamentIcon;
	private String hostingCountry;
	
	/**
	 * Written by setSelectedTeamID and read by getSelectedTeam; neither name matches this field's
	 * name.
	 */
	private String selectedTeamId;
	private String friendTeamId;
	private String friendTeamName;
	private String friendTeamImageUrl;
	private String friendTeamShortName;
	
	private String myTeamName;
	private String myTeamImageUrl;
	private String myTeamShortName;
	
	private String matchname;
	private String wonby;
	/**
	 * Written by setMatchStartTime and read by getMatchStartTime. It is separate from startDate,
	 * which has its own accessors.
	 */
	private String startTime;
	
	
	private String bragStatus;
	
	/**
	 * Starts true, so a new result counts as a brag until setIsBrag(false) is called.
	 */
	private boolean isBrag = true;
	
	/**
	 * A plain int that starts at 0. This class does not check it against any range, so what it
	 * indexes is up to the callers.
	 */
	private int resultIndex;
	

	public boolean isBrag() {
		return isBrag;
	}

	public void setIsBrag(boolean isBrag) {
		this.isBrag = isBrag;
	}

	public String getWonby() {
		return wonby;
	}

	public void setWonby(String wonby) {
		this.wonby = wonby;
	}

	public String getMatchname() {
		return matchname;
	}

	public void setMatchname(String matchname) {
		this.matchname = matchname;
	}

	public String getFriendTeamId() {
		return friendTeamId;
	}

	public void setFriendTeamId(String friendTeamId) {
		this.friendTeamId = friendTeamId;
	}

	public String getFriendTeamName() {
		return friendTeamName;
	}

	public void setFriendTeamName(String friendTeamName) {
		this.friendTeamName = friendTeamName;
	}

	public String getFriendTeamImageUrl() {
		return friendTeamImageUrl;
	}

	public void setFriendTeamImageUrl(String friendTeamImageUrl) {
		this.friendTeamImageUrl = friendTeamImageUrl;
	}

	public String getMyTeamImageUrl() {
		return myTeamImageUrl;
	}

	public void setMyTeamImageUrl(String myTeamImageUrl) {
		this.myTeamImageUrl = myTeamImageUrl;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTournamentIcon() {
		return tournamentIcon;
	}

	public void setTournamentIcon(String tournamentIcon) {
		this.tournamentIcon = tournamentIcon;
	}

	public String getHostingCountry() {
		return hostingCountry;
	}

	public void setHostingCountry(String hostingCountry) {
		this.hostingCountry = hostingCountry;
	}
	
	public void setSelectedTeamID(String teamID) {
		this.selectedTeamId = teamID;
	}

	public String getSelectedTeam() {
		return selectedTeamId;
	}

	public void setMatchStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getMatchStartTime() {
		return startTime;
	}

	public String getMyTeamName() {
		return myTeamName;
	}

	public void setMyTeamName(String myTeamName) {
		this.myTeamName = myTeamName;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameType() {
		return this.gameType;
	}

	public void setBragStatus(String bragStatus) {
		this.bragStatus = bragStatus;
	}

	public String getBragStatus() {
		return this.bragStatus;
	}

	public int getResultIndex() {
		return resultIndex;
	}

	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
	}
	
	public void setMyTeamShortName(String myTeamShortName){
		this.myTeamShortName = myTeamShortName; 
	}
	
	public void setFriendTeamShortName(String friendTeamShortName){
		this.friendTeamShortName = friendTeamShortName; 
	}
	
	public  String getMyTeamShortName(){
		return this.myTeamShortName;
	}
	
	public  String getFriendTeamShortName(){
		return this.friendTeamShortName;
	}

}
