/*
 * Serializable holder for one team's id, name, short name, icon, status, creation time and a
 * selected flag. Each field is set separately through its accessor, and teams are compared by id
 * alone.
 */
package com.belrofen.employee.pojo;

import java.io.Serializable;

public class TeamInfo implements Serializable {

	private static final long serialVersionUID = 1;
	private String teamId;
	private String teamName;
	private String teamShortName;
	private String teamIcon;
	private String status;
	private String createdTime;
	private boolean isSelected;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamShortName() {
		return teamShortName;
	}

	public void setTeamShortName(String teamShortName) {
		this.teamShortName = teamShortName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTeamIcon() {
		return teamIcon;
	}

	public void setTeamIcon(String teamIcon) {
		this.teamIcon = teamIcon;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Takes a TeamInfo rather than an Object, so Java uses it only when the argument's static type
	 * is TeamInfo. It returns false when the other team's id is null. Otherwise it compares the
	 * two id strings, so two teams with id "7" match whatever their names or selected flags.
	 */
	public boolean equals(TeamInfo teamInfo) {
		boolean isEqual = false;
		if (teamInfo.getTeamId() != null) {
			isEqual = teamId.equals(teamInfo.getTeamId());
		}
		return isEqual;
	}
}
