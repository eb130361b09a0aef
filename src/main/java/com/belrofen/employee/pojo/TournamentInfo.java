/*
 * Serializable holder for a tournament's name, image URL, numeric id, numeric type, a selected
 * flag and an int cricket marker. Equality is decided by the numeric id alone.
 */
package com.belrofen.employee.pojo;

import java.io.Serializable;

public class TournamentInfo implements Serializable {
	private static final long serialVersionUID = 1;
	private String tournamentName;
	private String tournamentImageUrl;
	private int tournamentId;
	private int tournamentType;
	private boolean isSelected;

	/**
	 * Stored as an int, not a boolean; it is read by isCricketData and written by setCricketData.
	 * This class gives no meaning to its values.
	 */
	private int isCricket;

	/**
	 * Sets isSelected to false, which matches the field's default, so a new tournament starts
	 * unselected.
	 */
	public TournamentInfo() {
		isSelected = false;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public String getTournamentImageUrl() {
		return tournamentImageUrl;
	}

	public void setTournamentImageUrl(String tournamentImageUrl) {
		this.tournamentImageUrl = tournamentImageUrl;
	}

	public int getTournamentType() {
		return tournamentType;
	}

	public void setTournamentType(int tournamentType) {
		this.tournamentType = tournamentType;
	}

	public int getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(int tournamentId) {
		this.tournamentId = tournamentId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int isCricketData() {
		return isCricket;
	}

	public void setCricketData(int isCricket) {
		this.isCricket = isCricket;
	}

	/**
	 * Compares only tournamentId, so two entries with id 3 are equal whatever their names or
	 * types. Like TeamInfo, it takes its own type as the argument, so it does not replace
	 * Object.equals.
	 */
	public boolean equals(TournamentInfo tournamentInfo) {
		return tournamentId == tournamentInfo.getTournamentId();
	}

}
