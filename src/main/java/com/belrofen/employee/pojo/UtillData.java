/*
 * Keeps one shared instance that holds a Vector of Contact objects, created on first use.
 * getInstance builds the instance on its first call, and every later call returns that same
 * object.
 */
package com.belrofen.employee.pojo;

import android.content.Context;

import java.util.Vector;

public class UtillData {
	private static UtillData util = null;
	private Vector<Contact> contactFriendData = null;
	
	/**
	 * The Context is accepted but not stored.
	 */
	private UtillData(Context mContext) {
		
	}
	
	/**
	 * Clears the stored contacts.
	 */
	public void clearContactFriendData(Contact contact) {
		// The Vector stays null until the first setContactFriendData call, so clearing before then
		// does nothing.
		if(contactFriendData != null) {
			contactFriendData.clear();
		}
	}
	
	/**
	 * Adds to the list instead of replacing it: the Vector is created on first use, then each
	 * contact is appended, duplicates included.
	 */
	public void setContactFriendData(Contact contact) {
		if (contactFriendData == null) {
			contactFriendData= new Vector<Contact>();
		}
		contactFriendData.add(contact);
	}
	
	
	
	/**
	 * @return the Vector contact
	 */
	public Vector<Contact> getContactFriendData() {
		// Returns null until a contact has been added. After that it returns the stored Vector
		// itself, so changes made by the caller alter the stored list.
		return contactFriendData;
	}
	
	/**
	 * Once the instance exists, the context given to later calls is ignored.
	 */
	public static UtillData getInstance(Context context){
		if(util == null){
			util = new UtillData(context);
		}
		return util;
	}

}
