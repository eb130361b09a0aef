/*
 * Handles each GCM intent handed over by the wakeful receiver and releases that receiver's wake
 * lock once the work ends. Send-error and deleted-message intents only post a status bar
 * notification. Regular messages are routed by their "page_index" extra and by whether
 * MainActivity is the top activity. Routing decides whether the message becomes an in-app
 * broadcast, a stored notification row, a status bar notification, or several of these. The
 * page_index field is set in onHandleIntent and read later by sendNotification(String), so it must
 * be assigned before that call.
 */
package com.belrofen.employee.pushnotification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrofen.employee.adapters.NotificationDBAdapter;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.NewSplash;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.NotifiactionModel;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Fetched again at the start of each sendNotification call rather than once per service.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	static final String TAG = "GcmIntentService";
	// Sets an ID for the notification
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Holds the parsed "page_index" of the current message; sendNotification(String) reads it to
	 * choose the "rec_frag" extra.
	 */
	private int page_index;
	/**
	 * Reset to false for each regular message before the top task is checked.
	 */
	private boolean isAppRunning = false;


	/**
	 * IntentService handles intents one at a time on a worker thread with this name.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    // The getMessageType() intent parameter must be the intent you received
	    // in your BroadcastReceiver.
	    String messageType = gcm.getMessageType(intent);

	    if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	        /*
	         * Filter messages based on message type. Since it is likely that GCM will be
	         * extended in the future with new message types, just ignore any message types you're
	         * not interested in, or that you don't recognize.
	         */
	        if (GoogleCloudMessaging.
	                MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            // A null GameInfo is passed, so the opened activity receives a null "GAME_INFO"
	            // extra.
	            sendNotification("Send error: " + extras.toString(), null);
	        } else if (GoogleCloudMessaging.
	                MESSAGE_TYPE_DELETED.equals(messageType)) {
	            sendNotification("Deleted messages on server: " +
	                    extras.toString(), null);
	        // If it's a regular GCM message, do some work.
	        } else if (GoogleCloudMessaging.
	                MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        	Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
	        	
	        	try {
	        		// check if the application is already running in foreground
					ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					// Asking for one task returns at most the most recent task, so the loop below
					// runs at most once.
					List<ActivityManager.RunningTaskInfo> alltasks = activityManager
							.getRunningTasks(1);
					// A missing or non-numeric "page_index" throws here, before anything is stored
					// or shown; the Throwable catch below drops the message.
					page_index = Integer.parseInt(extras.getString("page_index"));
					isAppRunning = false;
					for (ActivityManager.RunningTaskInfo aTask : alltasks) {
						// Only MainActivity on top counts as running; any other activity of the
						// app on top is treated like the app being in the background.
						if (!aTask.topActivity.getClassName().equals("com.belrofen.employee.bragtrack.MainActivity")) {							
							isAppRunning = false;
						} else {
							isAppRunning = true;							
							// Page 1 in the foreground sends the match to the open screen through
							// a "display_match" broadcast and posts no status bar notification.
							if (page_index == 1) {
								Intent sendBroadcastInt = new Intent(
										"display_match");
								GameInfo gameInfo = loadDataFromGcmToObject(extras);
								sendBroadcastInt.putExtra(
										"GAME_INFO", gameInfo);
								sendBroadcast(sendBroadcastInt);
								// The in-memory counter is raised only on these foreground paths;
								// background paths raise the "notification_count" preference
								// instead.
								CommonUtils.NOTIFICATIONS++;
								NotificationDBAdapter database = NotificationDBAdapter
										.getNotificationDbAdapter(getApplicationContext());
								NotifiactionModel notifiactionModel = new NotifiactionModel();
								notifiactionModel.setPageIndex(Integer
										.parseInt(extras
												.getString("page_index")));
								notifiactionModel
										.setLeagueIdOrContactId(extras
												.getString("match_id"));
								notifiactionModel.setMessage(extras
										.getString("message"));
								notifiactionModel.setLeagueUser(extras.getString("league_user"));
								// The "notification_action" broadcast is sent only after the row
								// has been added.
								database.addNotification(notifiactionModel);
								Intent inten = new Intent("notification_action");
								sendBroadcast(inten);

							}
							else if(page_index == 4){
								// Page 4 in the foreground stores a row keyed by "league_id" with
								// the league user, and posts no status bar notification.
								CommonUtils.NOTIFICATIONS++;
								NotificationDBAdapter database = NotificationDBAdapter
										.getNotificationDbAdapter(getApplicationContext());
								NotifiactionModel notifiactionModel = new NotifiactionModel();
								notifiactionModel.setPageIndex(Integer
										.parseInt(extras
												.getString("page_index")));
								notifiactionModel
										.setLeagueIdOrContactId(extras
												.getString("league_id"));
								notifiactionModel.setMessage(extras
										.getString("message"));
								notifiactionModel.setLeagueUser(extras.getString("league_user"));
								database.addNotification(notifiactionModel);
								Intent inten = new Intent("notification_action");
								sendBroadcast(inten);
							}
							else if(page_index==5){
								// Page 5 in the foreground stores a row keyed by "sender_id"
								// without a league user and also posts a status bar notification.
								CommonUtils.NOTIFICATIONS++;
								NotificationDBAdapter database = NotificationDBAdapter
										.getNotificationDbAdapter(getApplicationContext());
								NotifiactionModel notifiactionModel = new NotifiactionModel();
								notifiactionModel.setPageIndex(Integer.parseInt(extras.getString("page_index")));
								notifiactionModel.setLeagueIdOrContactId(extras.getString("sender_id"));
								notifiactionModel.setMessage(extras.getString("message"));							
								database.addNotification(notifiactionModel);
								sendNotification(extras.getString("message"));
								Intent inten = new Intent("notification_action");
								sendBroadcast(inten);
							}
							else{
								// Any other index, such as 2 or 3, is handled like page 5; for
								// page 2 the notification opens with "rec_frag" set to 2.
								CommonUtils.NOTIFICATIONS++;
								NotificationDBAdapter database = NotificationDBAdapter
										.getNotificationDbAdapter(getApplicationContext());
								NotifiactionModel notifiactionModel = new NotifiactionModel();
								notifiactionModel.setPageIndex(Integer.parseInt(extras.getString("page_index")));
								notifiactionModel.setLeagueIdOrContactId(extras.getString("sender_id"));
								notifiactionModel.setMessage(extras.getString("message"));							
								database.addNotification(notifiactionModel);
								sendNotification(extras.getString("message"));
								Intent inten = new Intent("notification_action");
								sendBroadcast(inten);
							}
							
							// The matching task has been handled, so isAppRunning stays true and
							// the background block below is skipped.
							break;
						}
					}
					// If the application is not open in foreground then set count to preference file
					if (!isAppRunning) {
						// The stored count grows by one per background message, for example from 3
						// to 4.
						PrefStore prefStore = new PrefStore(this);
						prefStore.setIntegerValue("notification_count", prefStore.getInegerValue("notification_count", 0) + 1);				
						// Page 1 in the background attaches the parsed GameInfo to the
						// notification so the opened activity receives the match.
						if(page_index ==1){
							
							GameInfo gameInfo = loadDataFromGcmToObject(extras);
							String message = extras.getString("message");
							sendNotification(message, gameInfo);
							NotificationDBAdapter database = NotificationDBAdapter
									.getNotificationDbAdapter(getApplicationContext());
							NotifiactionModel notifiactionModel = new NotifiactionModel();
							notifiactionModel.setMessage(message);
							notifiactionModel.setPageIndex(Integer
									.parseInt(extras
											.getString("page_index")));
							notifiactionModel.setLeagueIdOrContactId(extras
									.getString("match_id"));
							database.addNotification(notifiactionModel);
							Intent inten = new Intent("notification_action");
							sendBroadcast(inten);
							
						}
						else if(page_index ==4){
							NotificationDBAdapter database = NotificationDBAdapter
									.getNotificationDbAdapter(getApplicationContext());
							NotifiactionModel notifiactionModel = new NotifiactionModel();
							notifiactionModel.setPageIndex(Integer
									.parseInt(extras
											.getString("page_index")));
							notifiactionModel
									.setLeagueIdOrContactId(extras
											.getString("league_id"));
							notifiactionModel.setMessage(extras
									.getString("message"));
							notifiactionModel.setLeagueUser(extras.getString("league_user"));
							database.addNotification(notifiactionModel);
							sendNotification(extras.getString("message"));
							Intent inten = new Intent("notification_action");
							sendBroadcast(inten);
							
						}
						else if(page_index==5){
							NotificationDBAdapter database = NotificationDBAdapter
									.getNotificationDbAdapter(getApplicationContext());
							NotifiactionModel notifiactionModel = new NotifiactionModel();
							notifiactionModel.setPageIndex(Integer.parseInt(extras.getString("page_index")));
							notifiactionModel.setLeagueIdOrContactId(extras.getString("sender_id"));
							notifiactionModel.setMessage(extras.getString("message"));
							database.addNotification(notifiactionModel);
							sendNotification(extras.getString("message"));
							Intent inten = new Intent("notification_action");
							sendBroadcast(inten);
						
						}
						else{
							// Unlike the other branches, this one sends no "notification_action"
							// broadcast.
							NotificationDBAdapter database = NotificationDBAdapter
									.getNotificationDbAdapter(getApplicationContext());
							NotifiactionModel notifiactionModel = new NotifiactionModel();
							notifiactionModel.setPageIndex(Integer.parseInt(extras.getString("page_index")));
							notifiactionModel.setLeagueIdOrContactId(extras.getString("sender_id"));
							notifiactionModel.setMessage(extras.getString("message"));
							database.addNotification(notifiactionModel);
							sendNotification(extras.getString("message"));
						}
					}
					
					
				} catch (Throwable t) {
					// Any failure, including a bad "page_index" or a missing "status", is only
					// logged; control then reaches completeWakefulIntent below.
					Log.i(TAG, "Throwable caught: " + t.getMessage(), t);
				}
	        }
	        // Release the wake lock provided by the WakefulBroadcastReceiver.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
	    }
	}
	
	// Put the message into a notification and post it.
    // This is just one simple way of presenting this notification to the user. You can do this however suits your application.
    private void sendNotification(String msg, GameInfo gameInfo) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentMsg;
		
        // A logged-in user is sent to MainActivity when the notification is tapped, and anyone
        // else to NewSplash.
        if(new PrefStore(getApplicationContext()).getBooleanValue("USER_LOGGED_IN", false))
        	intentMsg = new Intent(this, MainActivity.class);
        else
        	intentMsg = new Intent(this, NewSplash.class);
        
        intentMsg.putExtra("GAME_INFO", gameInfo);
        intentMsg.putExtra("COME_FROM_NOTIFICATION_BAR", true);
        
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // always carries the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		intentMsg, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Brag Track")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                	.setAutoCancel(true)
                	.setDefaults(Notification.DEFAULT_SOUND);;
        mBuilder.setContentIntent(contentIntent);
        // Every notification uses the same ID, so a new one replaces the one already shown.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentMsg;
		
        if(new PrefStore(getApplicationContext()).getBooleanValue("USER_LOGGED_IN", false))
        	intentMsg = new Intent(this, MainActivity.class);
        else
        	intentMsg = new Intent(this, NewSplash.class);
        
        intentMsg.putExtra("COME_FROM_NOTIFICATION_BAR", true);
        // Defaults to 0 and is overwritten only for pages 2 and 4; page 5 keeps 0.
        intentMsg.putExtra("rec_frag", 0);
        if(page_index == 2){
        	intentMsg.putExtra("rec_frag",2);
        }
        if(page_index == 4){
        	intentMsg.putExtra("rec_frag",4);
        }
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		intentMsg, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Brag Track")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                	.setAutoCancel(true)
                	.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    /**
     * Builds a GameInfo from the message extras, choosing the flag and day arguments by the
     * "status" extra.
     */
    private GameInfo loadDataFromGcmToObject(Bundle extras) {
    	GameInfo gameInfo;
    	// A missing "status" makes this call throw; the throw ends in the catch of onHandleIntent.
    	if(extras.getString("status").equalsIgnoreCase("Active")){
    		// An "Active" status in any letter case gives the boolean pair true, false, and
    		// "starttime" is passed again in place of "day".
    		gameInfo = new GameInfo(extras.getString("match_id"),  extras.getString("team1_id") , extras.getString("team2_id") , 
    				extras.getString("team1"), extras.getString("team2"), 
    				extras.getString("team1_icon"), extras.getString("team2_icon"), extras.getString("tournament_name"),
    				extras.getString("hosting_country"), extras.getString("startdate"), true, false,
    				extras.getString("gamename"), extras.getString("tournamenticon"), extras.getString("starttime"),
    				extras.getString("status"), extras.getString("starttime"), extras.getString("team1_shortname"),
    				extras.getString("team2_shortname"), "" );
    	
    	}
    	else{
    		// Any other status gives the boolean pair false, true and passes the "day" extra.
    		gameInfo = new GameInfo(extras.getString("match_id"),  extras.getString("team1_id") , extras.getString("team2_id") , 
    				extras.getString("team1"), extras.getString("team2"), 
    				extras.getString("team1_icon"), extras.getString("team2_icon"), extras.getString("tournament_name"),
    				extras.getString("hosting_country"), extras.getString("startdate"), false, true,
    				extras.getString("gamename"), extras.getString("tournamenticon"), extras.getString("starttime"),
    				extras.getString("status"), extras.getString("day"), extras.getString("team1_shortname"),
    				extras.getString("team2_shortname"), "" );	
    	}
    	return gameInfo;
	}
}
