/*
 * Keeps a local SQLite table of contact names and phone numbers behind one instance for the whole
 * process. getContactDbAdapter builds that instance on first use, and its constructor creates the
 * table if it does not exist. The other methods insert rows, count them and read them back through
 * the base class's mDbForWrite handle.
 */
package com.belrofen.employee.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrofen.employee.pojo.Contact;

import java.util.ArrayList;

public  class ContactsDBAdapter extends RDBAdapterBase{

	public static final String USER_NAME = "userName";
	public static final String PHONE_NO = "phoneNumber";
	public static final String CONTACT_ID = "contactId";

	private static final String DATABASE_CONTACT_CREATE = "create table if not exists "
			+ "contactDBAdapter(contactId integer primary key autoincrement, " 
			+ "userName text , "
			+ "phoneNumber text" + ");";
	private static final String DATABASE_CONTACT_TABLE = "contactDBAdapter";
	private static ContactsDBAdapter contactDBAdapter = null;

	private ContactsDBAdapter(Context ctx) {
		super(ctx, true);
		createTable(DATABASE_CONTACT_CREATE, true);
	}

	public static ContactsDBAdapter getContactDbAdapter(Context ctx)
	{
		// Locking on the class stops two threads from both building an instance. The Context from
		// the first call is the one kept, and later ones are ignored.
		synchronized (ContactsDBAdapter.class) {
			if(contactDBAdapter == null)
				contactDBAdapter = new ContactsDBAdapter(ctx);
		}
		return contactDBAdapter;
	}

	
	public void addContactInDB(Contact contact)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(USER_NAME, contact.getName());
		contentValues.put(PHONE_NO, contact.getNumber());
		// contactId is left out, so SQLite assigns the next autoincrement key.
		mDbForWrite.insert(DATABASE_CONTACT_TABLE, null, contentValues);
	}

	public int getContactsCount()
	{
		String query = "select * from " + DATABASE_CONTACT_TABLE;
		Cursor cursor = mDbForWrite.rawQuery(query, null);
		// Counts by fetching every row, so an empty table gives 0.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public ArrayList<Contact> getContactsFromDB()
	{
		String query = "select * from " + DATABASE_CONTACT_TABLE;
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = mDbForWrite.rawQuery(query, null);
		// moveToFirst returns false for an empty table, and an empty list is returned. Only name
		// and number are read; contactId is not copied into the Contact.
		if (cursor.moveToFirst()) {
	        do {
	        	Contact contact = new Contact();
	        	contact.setName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
	        	contact.setNumber(cursor.getString(cursor.getColumnIndex(PHONE_NO)));
	        	contacts.add(contact);
	        } while (cursor.moveToNext());
	    }
		cursor.close();
	    return contacts;
	}
	
	
}
