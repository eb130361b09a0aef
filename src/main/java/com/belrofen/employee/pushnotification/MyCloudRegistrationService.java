/*
 * Registers the device with GCM when started, but only when no registration ID has been stored
 * yet. A new ID is fetched on an AsyncTask and saved through CommonUtils. The service stops itself
 * right after starting that task.
 */
package com.belrofen.employee.pushnotification;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrofen.employee.constant.CommonUtils;

import java.io.IOException;

public class MyCloudRegistrationService extends Service {

	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;
	String regid;
	String TAG = "MyCloudRegistrationService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getRegistrationFromGCM();
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	private void getRegistrationFromGCM() {
		try {
			regid = CommonUtils.getRegistrationId(getApplicationContext());
			
			// Register in the background only if no id is stored yet
			if (regid.trim().length() == 0) {
				new AsyncTaskRegisterInBackground().execute(null,null,null);
			}
		} catch (Exception ex) {
			Log.e("REG ID-ERROR", ex.getMessage());
		}
		// The service stops at once, while the background registration may still be running.
		stopSelf();
	}

	class AsyncTaskRegisterInBackground extends AsyncTask<String, Long, Void> {
		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// The GCM client is created lazily on the first registration attempt.
				if (gcm == null) {
					gcm = GoogleCloudMessaging
							.getInstance(getApplicationContext());
				}
				// The register call needs the network and blocks, so it runs in doInBackground; on
				// IOException nothing is stored.
				regid = gcm.register(SENDER_ID);
				CommonUtils.storeRegistrationId(getApplicationContext(), regid);

			} catch (IOException e) {
				Log.e("REG ID-ERROR", "Registration failed", e);
			}
			return null;

		}

	}
}
