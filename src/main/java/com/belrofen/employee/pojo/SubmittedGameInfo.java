/*
 * Pairs a match id with a team id. Both are set once in the constructor, and there are no setters
 * to change them afterwards.
 */
package com.belrofen.employee.pojo;

public class SubmittedGameInfo {

	private String matchId;
	private String teamId;

	public SubmittedGameInfo(String matchId, String teamId) {
		this.matchId = matchId;
		this.teamId = teamId;
	}

	public String getMatchId() {
		return matchId;
	}
	
	public String getTeamId() {
		return teamId;
	}

}
