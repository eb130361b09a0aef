package com.belrofen.employee.pojo;

/*
 * class to hold data of people who sent friend request
 * 
 */
public class RequestSender {

	private String name;
	private String location;
	
	private String imageUrl;
	/**
	 * senderId is written by setSenderID and read by getRequestSenderId.
	 */
	private String senderId;

	/*
	 * set name of friends sent request
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * get name of friends sent request
	 */
	public String getName() {

		return name;
	}

	/*
	 * set location of a friend sent request
	 */
	public void setRequestSenderLocation(String location) {
		this.location = location;
	}

	/*
	 * get location of a friend sent request
	 */
	public String getRequestSenderLocation() {
		return location;
	}

	/*
	 * set Image Url of a friend sent request
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/*
	 * get Image Url of a friend sent request
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	
	/*
	 * set id of a friend sent request
	 */
	public void setSenderID(String senderId) {
		this.senderId = senderId;
	}
	
	/*
	 * get id of a friend sent request
	 */
	public String getRequestSenderId() {
		return senderId;
	}

}
