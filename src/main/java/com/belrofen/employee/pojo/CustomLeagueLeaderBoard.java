/*
 * Holds one row of a custom league's leader board: a user's id, name, picture, points, rank, bid
 * count, failure and success counts, and an isMe flag. All values are kept as strings exactly as
 * set, so ordering by rank or points needs parsing first.
 */
package com.belrofen.employee.pojo;

public class CustomLeagueLeaderBoard {
	private String userId;
	private String userName;
	private String userProfilePic;
	/**
	 * Points and rank are strings, so sorting them as text puts "10" before "9".
	 */
	private String userPoint;
	private String userRank;
	private String bid_count;
	private String failure;
	private String success;
	private boolean isMe;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserProfilePic() {
		return userProfilePic;
	}

	public void setUserProfilePic(String userProfilePic) {
		this.userProfilePic = userProfilePic;
	}

	public String getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(String userPoint) {
		this.userPoint = userPoint;
	}

	public String getUserRank() {
		return userRank;
	}

	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	public String getBid_count() {
		return bid_count;
	}

	public void setBid_count(String bid_count) {
		this.bid_count = bid_count;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public boolean isMe() {
		return isMe;
	}

	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}
}
