package com.belrofen.employee.pojo;

/*Class to hold data of Friends Leader board Request
 * 
 */
public class LeaderBoard implements Comparable<LeaderBoard> {

	/**
	 * Every count, rank and point value is held as a string; only winPercentage is an int.
	 */
	private String scorrerImageUrl;
	
	// name who plays game
	private String scorrerName;
	
	// location who plays game
	private String scorrerLocaiton;
	
	// points got by a player
	private String scorrerPoints;
	
	// id of the scorrer
	private String id;

	// user rank in a leader board
	private String myRank;
	
	// used to specify current user in a list of leaderboard
	private boolean isMe;
	
	//win percentage
	private int winPercentage;
	
	// number of bids submitted
	private String bid_count;
	
	// number of success
	private String success;
	
	// number of failure
	private String failure;


	/*get image url of a scorrer
	 */
	public String getScorrerImageUrl() {
		return scorrerImageUrl;

	}

	/*
	 * set image url of a user
	 */
	public void setScorrerImageUrl(String scorrerImageUrl) {
		this.scorrerImageUrl = scorrerImageUrl;
	}
	
	
	/*get the name of scorrer
	 */
	public String getScorrerName() {
		return scorrerName;

	}

	/*
	 * set scorrer name
	 */
	public void setScorrerName(String scorrerName) {
		this.scorrerName = scorrerName;
	}
	
	/*get the scorrer Location
	 */
	public String getScorrerLocaiton() {
		return scorrerLocaiton;

	}

	/*
	 * set scorrer Location
	 */
	public void setScorrerLocaiton(String scorrerLocaiton) {
		this.scorrerLocaiton = scorrerLocaiton;
	}

	

	/*get the scorrer Points
	 */
	public String getScorrerPoints() {
		return scorrerPoints;

	}

	/*
	 * set scorrer Points
	 */
	public void setScorrerPoints(String scorrerPoints) {
		this.scorrerPoints = scorrerPoints;
	}
	
	/*
	 * set scorrer id
	 */
	public void setScorrerID(String id){
		this.id = id;
	}
	
	/*
	 * get scorrer id
	 */
	public String getScorrerId(){
		return id;
	}
	
	/* set rank of user
	 * 
	 */
	public void setUserRank(String myRank) {
		this.myRank = myRank;
	}
	
	/* get rank of user
	 * 
	 */
	public String getUserRank(){
		return myRank;
	}
	
	/* set flag to check the user is current user
	 * 
	 */
	public void setMe(boolean isMe){
		this.isMe = isMe;
	}
	
	/* get flag to check the user is current user
	 * 
	 */
	public boolean isItMe(){
		return isMe;
	}
	
	public String getBid_count() {
		return bid_count;
	}

	public void setBid_count(String bid_count) {
		this.bid_count = bid_count;
	}
	
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}
	
	public String getFailure() {
		return failure;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}
	
	/* set win percentage
	 * 
	 */
	public void setWinPercentage(int percentage){
		winPercentage = percentage;
	}
	
	/* get win percentage
	 * 
	 */
	public int getWinPercentage(){
		return winPercentage;
	}
	
	
	

	/**
	 * Ranks are parsed with Integer.valueOf, so a null or non-numeric rank on either side throws
	 * NumberFormatException.
	 */
	@Override
	public int compareTo(LeaderBoard another) {
		// equal ranks are ordered by win percentage
		if (Integer.valueOf(getUserRank()).compareTo(Integer.valueOf(another.getUserRank())) == 0) {
			int anotherWinPercentage = another.getWinPercentage();
            int thisWinPercentage= getWinPercentage();
            // A higher win percentage sorts later. With ranks "3" and "3" and percentages 60 and
            // 40, this returns 20, so this entry follows the other.
            return (thisWinPercentage- anotherWinPercentage);
		}
		    
		// A higher rank number sorts earlier: rank 5 comes before rank 2.
		return Integer.valueOf(another.getUserRank()).compareTo(Integer.valueOf(getUserRank()));
	}

}
