package com.belrofen.employee.pojo;

import java.io.Serializable;

/**
 * A Facebook friend, an app friend or a phone-book contact. Two contacts are the same contact when
 * they are of the same kind (Facebook or not) and have the same id, or, for phone-book contacts,
 * which have no id, the same number. Selection and the other fields play no part, so a copy that
 * went through an Intent equals the original.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1;
	private String name;
	private String number;
	private String imageUrl;
	private String contactId;
	private String requestStatus;
	private String contactLocation;
	private boolean isFacebookFriend;
	private boolean isFriend;
	private boolean isSelected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getContactLocation() {
		return contactLocation;
	}

	public void setContactLocation(String contactLocation) {
		this.contactLocation = contactLocation;
	}

	public boolean isFacebookFriend() {
		return isFacebookFriend;
	}

	public void setFacebookFriend(boolean isFacebookFriend) {
		this.isFacebookFriend = isFacebookFriend;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	private String key() {
		return contactId != null ? "id:" + contactId : "number:" + number;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Contact))
			return false;
		Contact contact = (Contact) o;
		return isFacebookFriend == contact.isFacebookFriend && key().equals(contact.key());
	}

	@Override
	public int hashCode() {
		return key().hashCode() * 31 + (isFacebookFriend ? 1 : 0);
	}
}
