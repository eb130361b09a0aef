/*
 * Holds the data for one match: both teams' ids, names, short names and image URLs, the tournament
 * name and icon, location, date, day, start time, type, status, an expiry stamp and three flags.
 * The constructor takes twenty of these values in a fixed order and stores each one through its
 * setter, so any check later added to a setter also runs at construction. The bid-done flag is the
 * one field it leaves out. Every value is kept exactly as given, with no parsing or validation.
 */
package com.belrofen.employee.pojo;

import java.io.Serializable;

public class GameInfo implements Serializable {

	/**
	 * Fixed serialization version, so an instance serialized before a compatible field change can
	 * still be read back, with any new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1;
	private String teamOneName;
	private String teamTwoName;
	private String tournamentIcon;
	private String matchDay;
	private String teamOneImageUrl;
	private String teamTwoImageUrl;
	private String tournamentName;
	private String matchLocation;
	private String matchDate;
	private String matchStartTime;
	private boolean matchBid;
	private boolean upComingOrCurrent;
	private String matchID;
	private String teamOneID;
	private String teamTwoID;
	private String matchType;
	private String status;
	private String expireTimeStamp;

	/**
	 * Starts false and is not a constructor argument, so every new instance reports no bid until
	 * setBidDone(true) is called.
	 */
	private boolean isBidDone = false;

	private String teamOneShortName;
	private String teamTwoShortName;

	/**
	 * Callers must pass these arguments in this exact order, which differs from the field order:
	 * the match id, both team ids, both names and both image URLs come first, while matchDay, the
	 * short names and the expiry stamp come last. Most of them are Strings, so swapping two of
	 * them still compiles.
	 */
	public GameInfo(String matchId, String teamOneID, String teamTwoID,
			String tOneName, String tTwoName, String imageUrl1, String imageUrl2,
			String tournamentName, String location, String matchDate,
			boolean matchBid, boolean upComingOrCurrent, String matchType,
			String tournamentIcon, String matchStartTime, String status,
			String matchDay, String teamOneShortName, String teamTwoShortName, String expireTimeStamp) {
		setMatchID(matchId);
		setMatchDay(matchDay);
		setTeamOneID(teamOneID);
		setTeamTwoID(teamTwoID);
		setTeamOneName(tOneName);
		setTeamTwoName(tTwoName);
		setMatchType(matchType);
		setTeamOneImageUrl(imageUrl1);
		setTeamTwoImageUrl(imageUrl2);
		setTournamentName(tournamentName);
		setMatchLocation(location);
		setMatchDate(matchDate);
		setMatchBid(matchBid);
		setUpComingOrCurrent(upComingOrCurrent);
		setTournamentIcon(tournamentIcon);
		// The start-time argument goes through setMatchTime, which writes the matchStartTime
		// field; getMatchTime reads it back.
		setMatchTime(matchStartTime);
		setStatus(status);
		setTeamOneShortName(teamOneShortName);
		setTeamTwoShortName(teamTwoShortName);
		setExpireTimeStamp(expireTimeStamp);
	}

	public String getExpireTimeStamp() {
		return expireTimeStamp;
	}

	public void setExpireTimeStamp(String expireTimeStamp) {
		this.expireTimeStamp = expireTimeStamp;
	}

	public String getTeamOneImageUrl() {
		return teamOneImageUrl;
	}

	public void setTeamOneImageUrl(String teamOneImageUrl) {
		this.teamOneImageUrl = teamOneImageUrl;
	}

	public String getTeamTwoImageUrl() {
		return teamTwoImageUrl;
	}

	public void setTeamTwoImageUrl(String teamTwoImageUrl) {
		this.teamTwoImageUrl = teamTwoImageUrl;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public String getMatchLocation() {
		return matchLocation;
	}

	public void setMatchLocation(String matchLocation) {
		this.matchLocation = matchLocation;
	}

	public String getMatchDate() {
		return matchDate;
	}

	/**
	 * This setter and getMatchTime below both use the matchStartTime field, even though their
	 * names say MatchTime.
	 */
	public void setMatchTime(String matchStartTime) {
		this.matchStartTime = matchStartTime;
	}

	public String getMatchTime() {
		return matchStartTime;
	}

	public void setMatchDate(String matchDate) {
		this.matchDate = matchDate;
	}

	public boolean isMatchBid() {
		return matchBid;
	}

	public void setMatchBid(boolean matchBid) {
		this.matchBid = matchBid;
	}

	public boolean isUpComingOrCurrent() {
		return upComingOrCurrent;
	}

	public String getMatchID() {
		return matchID;
	}

	public void setMatchID(String matchID) {
		this.matchID = matchID;
	}

	public void setUpComingOrCurrent(boolean upComingOrCurrent) {
		this.upComingOrCurrent = upComingOrCurrent;
	}

	public String getTeamOneID() {
		return teamOneID;
	}

	public void setTeamOneID(String teamOneID) {
		this.teamOneID = teamOneID;
	}

	public String getTeamTwoID() {
		return teamTwoID;
	}

	public void setTeamTwoID(String teamTwoID) {
		this.teamTwoID = teamTwoID;
	}

	public String getTeamOneName() {
		return teamOneName;
	}

	public void setTeamOneName(String teamOneName) {
		this.teamOneName = teamOneName;
	}

	public String getTeamTwoName() {
		return teamTwoName;
	}

	public void setTeamTwoName(String teamTwoName) {
		this.teamTwoName = teamTwoName;
	}

	public String getMatchType() {
		return matchType;
	}

	public void setMatchType(String matchType) {
		this.matchType = matchType;
	}

	public String getTournamentIcon() {
		return tournamentIcon;
	}

	public void setTournamentIcon(String tournamentIcon) {
		this.tournamentIcon = tournamentIcon;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMatchDay(String matchDay) {
		this.matchDay = matchDay;
	}

	public String getMatchDay() {
		return matchDay;
	}

	public boolean isBidDone() {
		return isBidDone;
	}

	public void setBidDone(boolean isBidDone) {
		this.isBidDone = isBidDone;
	}

	/**
	 * Returns teamOneShortName, but this getter spells it "Teamone" in lower case while the setter
	 * uses "TeamOne", so callers must use this exact spelling.
	 */
	public String getTeamoneShortName() {
		return teamOneShortName;
	}

	public void setTeamOneShortName(String teamOneShortName) {
		this.teamOneShortName = teamOneShortName;
	}

	public String getTeamTwoShortName() {
		return teamTwoShortName;
	}

	public void setTeamTwoShortName(String teamTwoShortName) {
		this.teamTwoShortName = teamTwoShortName;
	}

}
