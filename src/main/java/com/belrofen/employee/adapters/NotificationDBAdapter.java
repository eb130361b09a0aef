/*
 * Stores notifications in a SQLite table with an autoincrement id, message, league-or-contact id
 * and page index, through the mDbForWrite handle inherited from RDBAdapterBase. One shared
 * instance comes from getNotificationDbAdapter, and building it creates the table if it is
 * missing. Rows added by addNotification get their ids from the database, so only models read back
 * through getAllNotifications carry the id that deleteNotification matches on.
 */
package com.belrofen.employee.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrofen.employee.pojo.NotifiactionModel;

import java.util.ArrayList;

public class NotificationDBAdapter extends RDBAdapterBase {

	private static NotificationDBAdapter notificationDbAdapter;

	private static final String TABLE_NOTIFICATOIN = "notification_table";
	private static final String KEY_ID = "id";
	private static final String KEY_INDEX = "page_index";
	private static final String KEY_MSG = "message";
	private static final String KEY_CUSTOM_LEAGUE_OR_CONTACT_ID = "customLeagueOrcontactid";

	private static final String DATABASE_NAME = "notification_db";
	private static final String DATABASE_NOTIFICATOIN_CREATE = "create table if not exists "
			+ TABLE_NOTIFICATOIN
			+ "("
			+ "id integer primary key autoincrement, "
			+ "message text , "
			+ "customLeagueOrcontactid text , "
			+ "page_index int);";

	/**
	 * Synchronizing on the class makes concurrent first calls create a single instance; later
	 * calls return it and ignore their ctx.
	 */
	public static NotificationDBAdapter getNotificationDbAdapter(Context ctx) {

		synchronized (NotificationDBAdapter.class) {

			if (notificationDbAdapter == null)
				notificationDbAdapter = new NotificationDBAdapter(ctx);
		}

		return notificationDbAdapter;
	}

	private NotificationDBAdapter(Context ctx) {

		super(ctx, true);
		createTable(DATABASE_NOTIFICATOIN_CREATE, true);
	}

	public void addNotification(NotifiactionModel model) {

		ContentValues values = new ContentValues();

		values.put(KEY_MSG, model.getMessage());
		values.put(KEY_INDEX, model.getPageIndex());
		values.put(KEY_CUSTOM_LEAGUE_OR_CONTACT_ID, model.getLeagueIdOrContactId());

		// The model's own id is not written; the table assigns the next one.
		mDbForWrite.insert(TABLE_NOTIFICATOIN, null, values);
	}

	public ArrayList<NotifiactionModel> getAllNotifications() {

		ArrayList<NotifiactionModel> msgsList = new ArrayList<NotifiactionModel>();

		// There is no ORDER BY, so row order is whatever SQLite returns.
		String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATOIN;
		Cursor cursor = mDbForWrite.rawQuery(selectQuery, null);

		// An empty table makes moveToFirst false and returns an empty list.
		if (cursor.moveToFirst()) {

			do {

				NotifiactionModel msgs = new NotifiactionModel();
				msgs.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				msgs.setLeagueIdOrContactId(cursor.getString(cursor.getColumnIndex(KEY_CUSTOM_LEAGUE_OR_CONTACT_ID)));
				msgs.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
				msgs.setPageIndex(cursor.getInt(cursor.getColumnIndex(KEY_INDEX)));
				msgsList.add(msgs);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return msgsList;
	}

	public void deleteNotification(NotifiactionModel model) {

		// An id with no matching row deletes nothing.
		String deleteQuery = "delete from " + TABLE_NOTIFICATOIN + " where id = " + model.getId();
		mDbForWrite.execSQL(deleteQuery);
	}

	public int getMessageCount() {

		String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATOIN;
		Cursor cursor = mDbForWrite.rawQuery(countQuery, null);
		// Counts by opening a cursor over every row and taking its size.
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
}
