/*
 * Logs a user in with their Facebook identity on a background thread and applies the result to
 * preferences and the UI. doInBackground posts the name, Facebook id, device registration id,
 * device model, email and country as JSON, then parses the reply. When the status is 1, it copies
 * the profile into preferences, sets up and refreshes sync, and on the UI thread opens
 * MainActivity, first starting an XMPP registration when l_status is 0. Any other status, or
 * unparsable JSON, is shown as a toast. The context must be an Activity, because results go
 * through runOnUiThread. Country lookup and contact posting helpers use the same
 * read-the-whole-body pattern.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.belrofen.employee.SyncAdapter.SyncUtils;
import com.belrofen.employee.builder.XMPPUserRegistrationBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.CountryInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginBG extends AsyncTask<Void, Void, Void> {
	private int facebookStatus;
	String username;
	String URL;Context context;
	Handler handler;
	boolean facebookloginstatus;
	String fbid;String emailid;String userCountry;
	PrefStore prefStore = null;
	public ArrayList<Contact> deviceContactList = new ArrayList<Contact>();
	final ArrayList<CountryInfo> countryInfoList=new ArrayList<CountryInfo>();
	
	public FBLoginBG(Context context, Handler handler,String username,String fbid,String emailid,String device_registration_id,String device_name, String userCountry ) throws UnsupportedEncodingException {
		this.context = context;
		this.handler = handler;
		this.username = username;
		this.fbid = fbid;
		this.emailid = emailid;
		this.userCountry=userCountry;
		prefStore = new PrefStore(context);
		// The Facebook id is saved before any request is made, so it stays in preferences even if
		// the login fails.
		prefStore.setStringValue("userFbId", fbid);
	
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject fbJsonData = new JSONObject();
			fbJsonData.put("user_name", username);
			fbJsonData.put("fb_id", fbid);
			fbJsonData.put("device_registration_id", CommonUtils.getRegistrationId(context));
			fbJsonData.put("device_name", Build.MODEL);
			fbJsonData.put("email_id",emailid);
			fbJsonData.put("u_country",userCountry);

			StringBuilder sb = new StringBuilder();
			JsonParser jsonParser = new JsonParser();
			HttpResponse response = jsonParser.makeRequest("https://server.example/admin/gamerestapinew/index.php/users/facebooklogin",fbJsonData.toString());
			// With a null response the buffer stays empty, so parsing "" below throws
			// JSONException and the generic error message is shown.
			if (response != null) {
				try {
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),65728);
					String line;
					while ((line = rd.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("finalResult " + sb.toString());
				Log.d("Response of GET request", response.toString());
			}
			String finalResponse = sb.toString();
			JSONObject responseJson;
			String error = null;
			try {
				responseJson = new JSONObject(finalResponse);
				String msg = (String) responseJson.get("msg");
				int status = responseJson.getInt("status");
				if (status == 1) {
					
					JSONArray responseJsonArr = responseJson.getJSONArray("data");
					// Every entry writes the same preference keys, so with two entries the second
					// one's values win, and facebookStatus also holds the last entry's l_status.
					for (int i = 0; i < responseJsonArr.length(); i++) {
						String Id = responseJsonArr.getJSONObject(i).getString("id");
						String userName = responseJsonArr.getJSONObject(i).getString("user_name");
						String emailId = responseJsonArr.getJSONObject(i).getString("email_id");
						facebookStatus = responseJsonArr.getJSONObject(i).getInt("l_status");
						responseJsonArr.getJSONObject(i).getString("profile_pic");
						int earnedPoint = responseJsonArr.getJSONObject(i).getInt("earned_point");
						String locationCountry=responseJsonArr.getJSONObject(i).getString("u_country");

						prefStore.setStringValue("user_id", Id);
						// The picture URL is built from the local fbid as a Facebook Graph
						// large-picture link, not from the profile_pic value sent by the server.
						prefStore.setStringValue("userImageUrl", "https://graph.facebook.com/" + fbid + "/picture?type=large");
						prefStore.setStringValue("user_name", userName);				
						prefStore.setStringValue("user_email_id", emailId);
						prefStore.setStringValue("user_address", locationCountry);
						prefStore.setIntegerValue("earned_points", earnedPoint);
						prefStore.setBooleanValue("login_with_facebook", true);
						
						// The same id is stored under both "user_id" and "USER_LOGIN_ID".
						prefStore.setStringValue("USER_LOGIN_ID", Id);
						prefStore.setBooleanValue("USER_LOGGED_IN", true);

					}
					
					// The sync account is created before the match-list refresh is requested, and
					// both happen before navigation.
					SyncUtils.CreateSyncAccount(context);
					SyncUtils.TriggerRefresh(Constants.SYNC_MATCH_LIST_DATA);		
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Constants.SPLASH_SHOULD_VISIBLE = false;
							// When l_status is 0, XMPP registration also runs on a new thread. For
							// fbid "123", the XMPP user name is "123F". Both branches then
							// navigate the same way.
							if (facebookStatus == 0) {
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										XMPPUserRegistrationBuilder xmppRegBuilder = new XMPPUserRegistrationBuilder();
										// This thread reads the name and email from preferences
										// that were written on the background thread before this
										// runnable was posted.
										xmppRegBuilder.userRegistrationOnXMPP(prefStore.getStringValue("user_name", ""), fbid+"F", Constants.XMPP_PASSWORD,prefStore.getStringValue("user_email_id", ""));
									}
								}).start();
								Intent homeIntent = new Intent(context, MainActivity.class);
								// CLEAR_TOP removes any activities above an existing MainActivity
								// in the task instead of stacking a second copy above them.
								homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(homeIntent);
								
								// The sign-in screen is finished only when it launched this task,
								// so the back button does not return to it.
								if(context instanceof SigninActivity){
									((SigninActivity)context).finish();
								}
								
							} else {
								Intent homeIntent = new Intent(context, MainActivity.class);
								homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(homeIntent);
								if(context instanceof SigninActivity){
									((SigninActivity)context).finish();
								}	
							}	
							
						}
					});
				} else {
					// For any status other than 1, the server's msg becomes the toast text.
					error = msg;
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
				// Missing keys in any data entry land here too, but entries handled earlier may
				// already be saved in preferences, and sync is not started.
				error = "Something went wrong,Please try again later";
			}
			if (error != null) {
				final String errorMsg = error;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception is: "+e);
		}
		// There is no onPostExecute; results reach the app only through preferences and the posted
		// runnables.
		return null;
	}

	/**
	 * Posts the search object and returns the joined body lines, or "" when the response is null.
	 */
	private String getAllCountries(JSONObject jsonObj) {
		StringBuilder sb = new StringBuilder();
		JsonParser jsonParser = new JsonParser();
		HttpResponse response = jsonParser.makeRequest("https://server.example/admin/gamerestapinew/index.php/users/getcountries", jsonObj.toString());
		if (response != null) {
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),65728);
				String line;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("finalResult " + sb.toString());
			Log.d("Response of GET request", response.toString());
		}
		return sb.toString();
	}
	/**
	 * Fills the shared countryInfoList from the "data" array, one CountryInfo per entry with name,
	 * flag URL and mobile code.
	 */
	private class GetCountryTask implements Runnable {
		private String searchData;

		public GetCountryTask(String searchData) {
			this.searchData = searchData;
		}

		@Override
		public void run() {
			JSONObject jsonObjectForSearch = new JSONObject();
			try {
				jsonObjectForSearch.put("countryname", searchData);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String response = getAllCountries(jsonObjectForSearch);
			// The list is cleared before parsing, so a failed parse leaves it empty or holding
			// only the entries added before the failure.
			countryInfoList.clear();
			try {
				JSONArray dataJsonArray = new JSONObject(response).getJSONArray("data");
				for (int index = 0; index < dataJsonArray.length(); index++) {
					JSONObject json = dataJsonArray.getJSONObject(index);
					CountryInfo countryInfo = new CountryInfo();
					countryInfo.setCountryName(json.getString("countryname"));
					countryInfo.setCountryImageUrl(json.getString("countryflag"));
					countryInfo.setCoutryCode(json.getString("mobile_code"));
					countryInfoList.add(countryInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * The response is not null-checked, so a null response raises NullPointerException, which the
	 * generic catch absorbs, and "" is returned.
	 */
	public String postDataToServer(JSONObject contactObject) {
		JsonParser jsonParser = new JsonParser();
		HttpResponse response = jsonParser.makeRequest("https://server.example/admin/gamerestapinew/index.php/users/userList", contactObject.toString());
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("finalResult " + sb.toString());
		return sb.toString();
	}

}
