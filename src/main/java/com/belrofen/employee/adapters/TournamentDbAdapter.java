/*
 * Keeps tournaments in one SQLite table and converts between its rows and TournamentInfo objects.
 * One shared instance is created on first request, and the RDBAdapterBase helper creates the table
 * if it is absent. addTournamentInDB inserts only after isExistInDatabase finds no row with that
 * tournament id. updateTournamentsAsSelectedInDb rewrites the selection flag of the rows with that
 * id. The two readers return either all rows or only those whose sport column equals a given
 * value, and every statement runs on the inherited mDbForWrite handle.
 */
package com.belrofen.employee.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrofen.employee.pojo.TournamentInfo;

import java.util.ArrayList;

public class TournamentDbAdapter extends RDBAdapterBase {
    // database table
    private static final String DATABASE_TOURNAMENT_TABLE = "tournamentDBAdapter";

    /**
     * Lazily created singleton; null until the first getTournamentDbAdapter call.
     */
    private static TournamentDbAdapter tournamentsDbAdapter = null;

    // table fields
    public static final String TOURNAMENT_AUTOINCREMNET_ID = "tournamentAutoId";
    public static final String TOURNAMENT_ID = "tournamentId";
    public static final String IS_CRICKET = "isCricket";
    public static final String IS_SELECTED = "isSelected";
    public static final String TOURNAMENT_ICON_URL = "tournamentIconUrl";
    public static final String TOURNAMENT_NAME = "tournamentName";

    // database creation statement
    private static final String DATABASE_TOURNAMENT_CREATE = "create table if not exists " +
            DATABASE_TOURNAMENT_TABLE + "(" +
            TOURNAMENT_AUTOINCREMNET_ID + " integer primary key autoincrement" + ", " +
            TOURNAMENT_ID + " integer " + ", " +
            IS_CRICKET + " integer " + ", " +
            IS_SELECTED + " integer " + ", " +
            TOURNAMENT_ICON_URL + " text " + ", " +
            TOURNAMENT_NAME + " text" + ");";


    public static TournamentDbAdapter getTournamentDbAdapter(Context ctx) {
        // The null check and construction run inside one class-level lock, so concurrent first
        // calls build only one instance.
        synchronized (ContactsDBAdapter.class) {
            if (tournamentsDbAdapter == null) {
                tournamentsDbAdapter = new TournamentDbAdapter(ctx);
            }
        }

        return tournamentsDbAdapter;
    }

    private TournamentDbAdapter(Context context) {
        super(context, true);
        // The statement uses "if not exists", so constructing the adapter when the table already
        // exists leaves its rows untouched.
        createTable(DATABASE_TOURNAMENT_CREATE, true);
    }

    public void updateTournamentsAsSelectedInDb(TournamentInfo tournamentInfo, boolean isSelected) {
        String updateTournamentsquery = null;

        // Writes 1 for selected and 0 for unselected; the id is concatenated into the SQL text, so
        // every row with that tournament id is updated, and none is updated when no row matches.
        if (isSelected) {
            updateTournamentsquery = "UPDATE " + DATABASE_TOURNAMENT_TABLE + " SET " + IS_SELECTED + " = " + 1 + " where " +
                    TOURNAMENT_ID + " = " + tournamentInfo.getTournamentId();
        } else {
            updateTournamentsquery = "UPDATE " + DATABASE_TOURNAMENT_TABLE + " SET " + IS_SELECTED + " = " + 0 + " where " +
                    TOURNAMENT_ID + " = " + tournamentInfo.getTournamentId();
        }
        mDbForWrite.execSQL(updateTournamentsquery);
    }

    public boolean isExistInDatabase(TournamentInfo tournamentInfo) {

        String tournamentsquery = " select * from " + DATABASE_TOURNAMENT_TABLE + " where " + TOURNAMENT_ID + " = " + tournamentInfo.getTournamentId();

        Cursor cursor = mDbForWrite.rawQuery(tournamentsquery, null);
        int id = 0;
        // Walks every matching row and keeps the last auto id; SQLite autoincrement ids start at
        // 1, so any match gives an id above zero and no match leaves 0.
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex(TOURNAMENT_AUTOINCREMNET_ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return id > 0;
    }

    public void addTournamentInDB(TournamentInfo tournamentInfo) {
        // Skips the insert when the id is already stored, so adding the same tournament again
        // keeps its stored selection and name.
        if (isExistInDatabase(tournamentInfo) == false) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TOURNAMENT_ID, tournamentInfo.getTournamentId());
            contentValues.put(TOURNAMENT_NAME, tournamentInfo.getTournamentName());
            contentValues.put(TOURNAMENT_ICON_URL, tournamentInfo.getTournamentImageUrl());

            // Unselected rows are stored as 2 here, while updates write 0; both readers treat any
            // value other than 1 as unselected, so either value reads back as unselected.
            int isTournamentSelected = tournamentInfo.isSelected() ? 1 : 2;
            contentValues.put(IS_SELECTED, isTournamentSelected);
            contentValues.put(IS_CRICKET, tournamentInfo.isCricketData());

            mDbForWrite.insert(DATABASE_TOURNAMENT_TABLE, null, contentValues);
        }
    }

    public int getTournamentsCount() {
        String query = "select * from " + DATABASE_TOURNAMENT_TABLE;
        // Counts by fetching every row and reading the cursor's row count.
        Cursor cursor = mDbForWrite.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void RemoveTournamentsFromDatabase() {
        String query = "delete from " + DATABASE_TOURNAMENT_TABLE;
        mDbForWrite.execSQL(query);
    }

    public void RemoveTournamentsFromDatabase(int tournamentId) {
        String query = "delete from " + DATABASE_TOURNAMENT_TABLE + " where " + TOURNAMENT_ID + " = " + tournamentId;
        mDbForWrite.execSQL(query);
    }

    public ArrayList<TournamentInfo> getTournamentFromDB(int cricketOrFootball) {
        // The argument is compared directly with the stored sport column, so it must match the
        // encoding that addTournamentInDB wrote from isCricketData.
        String tournamentQuery = "select * from " + DATABASE_TOURNAMENT_TABLE + " where " + IS_CRICKET + " = " + cricketOrFootball;
        ArrayList<TournamentInfo> listTournamentInfo = new ArrayList<TournamentInfo>();

        Cursor cursor = mDbForWrite.rawQuery(tournamentQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TournamentInfo tournamentInfo = new TournamentInfo();
                tournamentInfo.setTournamentId(cursor.getInt(cursor.getColumnIndex(TOURNAMENT_ID)));
                tournamentInfo.setTournamentName(cursor.getString(cursor.getColumnIndex(TOURNAMENT_NAME)));
                tournamentInfo.setTournamentImageUrl(cursor.getString(cursor.getColumnIndex(TOURNAMENT_ICON_URL)));
                tournamentInfo.setCricketData(cursor.getInt(cursor.getColumnIndex(IS_CRICKET)));
                // Only a stored 1 maps to selected; 0, 2 or any other value yields false.
                if (cursor.getInt(cursor.getColumnIndex(IS_SELECTED)) == 1)
                    tournamentInfo.setSelected(true);
                else
                    tournamentInfo.setSelected(false);
                listTournamentInfo.add(tournamentInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listTournamentInfo;
    }

    public ArrayList<TournamentInfo> getAllTournament() {
        // Uses the same row-to-object mapping as getTournamentFromDB but without the sport filter;
        // an empty table gives an empty list, never null.
        String tournamentQuery = "select * from " + DATABASE_TOURNAMENT_TABLE;
        ArrayList<TournamentInfo> listTournamentInfo = new ArrayList<TournamentInfo>();

        Cursor cursor = mDbForWrite.rawQuery(tournamentQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TournamentInfo tournamentInfo = new TournamentInfo();
                tournamentInfo.setTournamentId(cursor.getInt(cursor.getColumnIndex(TOURNAMENT_ID)));
                tournamentInfo.setTournamentName(cursor.getString(cursor.getColumnIndex(TOURNAMENT_NAME)));
                tournamentInfo.setTournamentImageUrl(cursor.getString(cursor.getColumnIndex(TOURNAMENT_ICON_URL)));
                tournamentInfo.setCricketData(cursor.getInt(cursor.getColumnIndex(IS_CRICKET)));
                if (cursor.getInt(cursor.getColumnIndex(IS_SELECTED)) == 1)
                    tournamentInfo.setSelected(true);
                else
                    tournamentInfo.setSelected(false);
                listTournamentInfo.add(tournamentInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listTournamentInfo;
    }
}
