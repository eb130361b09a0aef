/*
 * Plain holder for one game type's id, name and two icon URLs; the setters store values as given
 * and the getters return them, with no checks and no defaults beyond null.
 */
package com.belrofen.employee.pojo;

/**
 * One game type (sport) of the getgames list: the columns of GameTypeContract.GameType.
 */
public class GameTypeInfo {
	/**
	 * The id is a string, matching the TEXT column the provider stores it in.
	 */
	private String gameTypeId;
	private String gameTypeName;
	private String gameTypeIconUrl;
	private String gameTypeSmallIconUrl;

	public String getGameTypeId() {
		return gameTypeId;
	}

	public void setGameTypeId(String gameTypeId) {
		this.gameTypeId = gameTypeId;
	}

	public String getGameTypeName() {
		return gameTypeName;
	}

	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}

	public String getGameTypeIconUrl() {
		return gameTypeIconUrl;
	}

	public void setGameTypeIconUrl(String gameTypeIconUrl) {
		this.gameTypeIconUrl = gameTypeIconUrl;
	}

	public String getGameTypeSmallIconUrl() {
		return gameTypeSmallIconUrl;
	}

	public void setGameTypeSmallIconUrl(String gameTypeSmallIconUrl) {
		this.gameTypeSmallIconUrl = gameTypeSmallIconUrl;
	}
}
