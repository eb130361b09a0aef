/*
 * Holds one chat message as shown in a chat room: the sender's picture URL, the text, a nickname,
 * and a flag set with setIsItMe and read with isItMe(). It has no logic, and each field stays null
 * or false until it is set.
 */
package com.belrofen.employee.pojo;

public class ChatRoomInfo {
	private String senderImageUrl;
	private String chatMsg;
	private String nickName;
	private boolean isItMe;

	public String getSenderImageUrl() {
		return senderImageUrl;
	}

	public void setSenderImageUrl(String senderImageUrl) {
		this.senderImageUrl = senderImageUrl;
	}

	public String getChatMsg() {
		return chatMsg;
	}

	public void setChatMsg(String chatMsg) {
		this.chatMsg = chatMsg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isItMe() {
		return isItMe;
	}

	public void setIsItMe(boolean isItMe) {
		this.isItMe = isItMe;
	}
}
