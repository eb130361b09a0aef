/*
 * Collects the details of a new custom league and creates it: name, description, a square icon
 * from the camera (then cropped) or the gallery, challengers, teams, tournaments and a public or
 * private flag. Each picker screen is launched with startActivityForResult, and onActivityResult
 * routes its answer by request code into the selected lists, the bitmap and the icon strips. On
 * Next, the fields are checked and packed into a JSON object. CreateLeagueTask then runs on a
 * background thread: it creates, configures and joins an XMPP multi-user chat room, then posts the
 * JSON to the league server. Its outcome is reported back on the UI thread, which closes the
 * shared progressDialog and either shows an error or finishes with RESULT_OK.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.builder.XMPPConnectionBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.customviews.CustomTextViewJosifinn;
import com.belrofen.employee.customviews.RoundShapeImageView;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.TeamInfo;
import com.belrofen.employee.pojo.TournamentInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomLeagueActivity extends Activity {
	
	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart, so the six
	 * values must stay distinct.
	 */
	private static final int TEAMS_SELECTED = 1002;
	private static final int FRIENDS_SELECTED = 1001;
	protected static final int TOURNAMENT_SELECTED = 1003;
	private static final int CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE = 7;
	private static final int SELECT_IMAGE_GALLERY_FRAGMENT_REQUEST_CODE = 8;
	/**
	 * Folder under the public Pictures directory that receives camera captures; the same string
	 * serves as the log tag when the folder cannot be made.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "BragTrackImages";
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final int PIC_CROP = 3;
		
	private RelativeLayout SelectTournamentsRL,selectTeamRL;
	private ImageView publicOrPrivateIV,teamRadioIV,tournamentRadioIV;
	/**
	 * Starts as public and is flipped by publicOrPrivateIV; on submit it becomes league_type
	 * "public" or "private".
	 */
	private boolean isPublic = true;
	private boolean isCrecketSelected=false;
	private boolean  isFootballSelected=false;
	private ImageView ivFootball;
	/**
	 * Each selection list is replaced whole by its picker's result, and is also handed back to
	 * that picker as an extra so the current choices can be shown there; radioButtonAction empties
	 * the team and tournament lists.
	 */
	private ArrayList<Contact> selectedFriendsList =  new ArrayList<Contact>();
	private ArrayList<TeamInfo> selectedTeamsList = new ArrayList<TeamInfo>();
	private ArrayList<TournamentInfo> selectedTournamentList = new ArrayList<TournamentInfo>();
	/**
	 * Sent to the team and tournament pickers as "game_type"; tapping football sets it to "2",
	 * otherwise it stays "1".
	 */
	protected String gameType = "1";
	private ImageLoader imageLoader;
	private ScrollView scroller;
	private HorizontalScrollView hsvTeams;
	private RoundShapeImageView ivProfilePic;
	/**
	 * File the camera writes into, later read by the crop step; it is kept in the saved state so
	 * it survives recreation while the camera or crop screen is on top.
	 */
	private Uri fileUri;
	/**
	 * Set by the crop result or the gallery decode; submission is refused while it is null, and it
	 * is sent base64-encoded as league_icons.
	 */
	private Bitmap userBitmapImage;
	private EditText etName;
	private EditText etDisc;
	/**
	 * Shown on submit and cancelled from the UI thread by CreateLeagueTask, whether creation
	 * succeeds or fails.
	 */
	protected ProgressDialog progressDialog;
	private LinearLayout ll_teamContainer;
	private CustomTextViewJosifinn friend_selectionTV;
	private LinearLayout ll_tournamentContainer;
	/**
	 * Lets the anonymous listeners and the inner task reach the activity without writing
	 * CreateCustomLeagueActivity.this.
	 */
	private CreateCustomLeagueActivity context = this;
	private PrefStore prefStore;


	/**
	 * fileUri is restored first so that a camera result arriving at a recreated instance can still
	 * be cropped. prefStore and imageLoader are created after initViews; this works because they
	 * are only read inside click handlers and onActivityResult, and those run after onCreate
	 * returns.
	 */
	protected  @Override
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_league_layouttt);
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("file_uri");
		}
		initViews();
		prefStore = new PrefStore(context);
		imageLoader = new ImageLoader(context);
		LoadAnalytics.load(this, "Custom League > Create League");

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera and crop apps hand back to a recreated screen, which still needs the photo's address
		outState.putParcelable("file_uri", fileUri);
	}

	/**
	 * Must run after create() and before join(), which is how run() calls it. It fetches the
	 * room's configuration form and builds an answer form. Every non-hidden field with a variable
	 * keeps its default value, and only three answers are changed: public, persistent, and a user
	 * limit of 1000000. Any exception is printed and swallowed, so the caller goes on to join even
	 * with an unconfigured room.
	 */
	private void setConfig(MultiUserChat multiUserChat)
    {
        try {
	        //Room config
	        Form form = multiUserChat.getConfigurationForm();
	        Form submitForm = form.createAnswerForm();
	 
	        List<FormField> formFieldList = submitForm.getFields();
	        // Copies the default into each visible named field, so the submitted form keeps the
	        // room's existing settings apart from the three overrides below.
	        for (int i = 0; i < formFieldList.size(); i++) {
	            FormField field = formFieldList.get(i);
	            if (!FormField.Type.hidden.equals(field.getType())
	                    && field.getVariable() != null) {
	                submitForm.setDefaultAnswer(field.getVariable());
	            }
	        }
	 
	        submitForm.setAnswer("muc#roomconfig_publicroom",true);
	        submitForm.setAnswer("muc#roomconfig_persistentroom",true);
	        List<String> list = new ArrayList<String>();
	        // The max-users answer is given as a list of strings, so the single value goes into a
	        // one-element list.
	        list.add("1000000");
	        submitForm.setAnswer("muc#roomconfig_maxusers",list);
	        multiUserChat.sendConfigurationForm(submitForm);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
	
	//Method to add dynamic view for the team/Tournaments
		private void addCategoryView(ArrayList<TeamInfo> selectedCategories, ArrayList<TournamentInfo> tournamentInfos,
			boolean isTeam) {

			// Rebuilds one icon strip from scratch. Only the list that matches isTeam is read,
			// which is why callers pass null for the other. One tournament_row_layout row is
			// inflated per item, and its icon is loaded through imageLoader; an empty list leaves
			// the strip empty.
			if(isTeam){
			
				// The picker returns the full selection every time, so the old rows must go first
				// or every icon would appear again on each return.
				if(ll_teamContainer != null && ll_teamContainer.getChildCount() > 0){
					ll_teamContainer.removeAllViews();
				}
				for (int count = 0; count < selectedCategories.size(); count++) {
	
	
					View view = getLayoutInflater().inflate(R.layout.tournament_row_layout, null);
					ImageView tournamentIconIV = (ImageView) view.findViewById(R.id.tournamentIconIV);
					imageLoader.DisplaySquareImage(selectedCategories.get(count).getTeamIcon(), tournamentIconIV, null, false);
					ll_teamContainer.addView(view);
					
				}
			}else{
				if(ll_tournamentContainer != null && ll_tournamentContainer.getChildCount() > 0){
					ll_tournamentContainer.removeAllViews();
				}
				for (int count = 0; count < tournamentInfos.size(); count++) {
	
	
					View view = getLayoutInflater().inflate(R.layout.tournament_row_layout, null);
					ImageView tournamentIconIV = (ImageView) view.findViewById(R.id.tournamentIconIV);
					imageLoader.DisplaySquareImage(tournamentInfos.get(count).getTournamentImageUrl(), tournamentIconIV, null, false);
					ll_tournamentContainer.addView(view);
					
				}

			}
		}
	
	/**
	 * id chooses which list is joined: 1 gives team ids, 2 tournament ids, 3 contact ids, 4
	 * contact phone numbers, and any other id gives "". A comma is added only between items, so
	 * team ids 4, 9 and 12 become "4,9,12", and a single item has no comma.
	 */
	public String convertToCommaDelimited(ArrayList<TeamInfo> teamList, ArrayList<TournamentInfo> tournamentList, ArrayList<Contact> friendList,
			ArrayList<Contact> invitedList, int id) {
		StringBuffer ret = new StringBuffer("");

		if(id == 1){
			// The null test sits in the loop condition, so a null or empty list yields an empty
			// string instead of failing.
			for (int i = 0; teamList != null && i < teamList.size(); i++) {
				ret.append(teamList.get(i).getTeamId());
				if (i < teamList.size() - 1)
					ret.append(',');
			}
		}else if(id == 2){
			for (int i = 0; tournamentList != null && i < tournamentList.size(); i++) {
				ret.append(tournamentList.get(i).getTournamentId());
				if (i < tournamentList.size() - 1)
					ret.append(',');
			}
		}else if(id == 3){
			for (int i = 0; friendList != null && i < friendList.size(); i++) {
				ret.append(friendList.get(i).getContactId());
				if (i < friendList.size() - 1)
					ret.append(',');
			}
		}else if(id == 4){
			for (int i = 0; invitedList != null && i < invitedList.size(); i++) {
				ret.append(invitedList.get(i).getNumber());
				if (i < invitedList.size() - 1)
					ret.append(',');
			}
		}
		return ret.toString();
	}

	/**
	 * Looks up the screen's views and attaches every click handler; nothing is sent or loaded
	 * until a handler fires.
	 */
	private void initViews() {
		
		teamRadioIV = (ImageView)findViewById(R.id.teamRadioIV);
		tournamentRadioIV = (ImageView)findViewById(R.id.tournamentRadioIV);
		publicOrPrivateIV = (ImageView)findViewById(R.id.publicOrPrivateIV);
        selectTeamRL = (RelativeLayout)findViewById(R.id.selectTeamRL);
        SelectTournamentsRL = (RelativeLayout)findViewById(R.id.SelectTournamentsRL);
        Button btnNext  =(Button)findViewById(R.id.btnNext);
        scroller  = (ScrollView)findViewById(R.id.scroller);

        RelativeLayout friend_selectionRL = (RelativeLayout)findViewById(R.id.friend_selectionRL);
        ImageView ivCameraIcon=(ImageView)findViewById(R.id.ivCameraIcon);
        friend_selectionTV = (CustomTextViewJosifinn)findViewById(R.id.friend_selectionTV);
        TextView tvHeading=(TextView)findViewById(R.id.tvHeading);
        etName=(EditText)findViewById(R.id.etName);
        etDisc=(EditText)findViewById(R.id.etDisc);
        hsvTeams  = (HorizontalScrollView)findViewById(R.id.hsvTeams);
        TextView tvSelectGame=(TextView)findViewById(R.id.tvSelectGame);
        ivFootball=(ImageView)findViewById(R.id.ivFootball);
        ImageView ivCricket=(ImageView)findViewById(R.id.ivCricket);
        TextView tvSelectTeam=(TextView)findViewById(R.id.tvSelectTeam);
        HorizontalScrollView hsvTournaments  = (HorizontalScrollView)findViewById(R.id.hsvTournaments);
        ivProfilePic=(RoundShapeImageView)findViewById(R.id.ivProfilePic);
        ll_teamContainer =(LinearLayout)findViewById(R.id.ll_teamContainer);
        ll_tournamentContainer = (LinearLayout)findViewById(R.id.ll_tournamentContainer);
        
        ImageView backIconIV = (ImageView)findViewById(R.id.backIconIV);
        
        // The two radio icons switch between team-and-tournament mode and tournament-only mode,
        // and each switch discards the current picks.
        teamRadioIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				radioButtonAction(true);

			}
        	
        });
        
        tournamentRadioIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				radioButtonAction(false);
			}
        	
        });
        
        backIconIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        
        selectTeamRL.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opening the team picker clears only the tournament icons on screen;
				// selectedTournamentList keeps its contents until a tournament result replaces it.
				Intent selectTeamIntent = new Intent(context, SelectTeamsActivity.class);
				selectTeamIntent.putExtra("game_type", gameType);
				selectTeamIntent.putExtra("whichTeamsSelected", selectedTeamsList);
				startActivityForResult(selectTeamIntent, TEAMS_SELECTED);
				if(ll_tournamentContainer != null && ll_tournamentContainer.getChildCount() > 0){
					ll_tournamentContainer.removeAllViews();
				}
			}
        	
        });
        
        SelectTournamentsRL.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When teams are chosen, the tournament picker receives their ids joined by commas
				// under "teams_list" (teams 3 and 7 give "3,7"); with none chosen it receives an
				// empty string.
				if(selectedTeamsList.size() > 0){
				Intent selectTournamentIntent = new Intent(context, SelectTournamentActivity.class);
				selectTournamentIntent.putExtra("game_type", gameType);
				selectTournamentIntent.putExtra("whichTournamentSelected", selectedTournamentList);
				selectTournamentIntent.putExtra("teams_list", convertToCommaDelimited(selectedTeamsList, null, null, null, 1));
				startActivityForResult(selectTournamentIntent, TOURNAMENT_SELECTED);
				}else{
					Intent selectTournamentIntent = new Intent(context, SelectTournamentActivity.class);
					selectTournamentIntent.putExtra("game_type", gameType);
					selectTournamentIntent.putExtra("teams_list", "");
					selectTournamentIntent.putExtra("whichTournamentSelected", selectedTournamentList);
					startActivityForResult(selectTournamentIntent, TOURNAMENT_SELECTED);
				}
			}
        	
        });
		
        publicOrPrivateIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The "check" drawable marks private and "checked" marks public, matching the
				// starting value of isPublic.
				if(isPublic){
					isPublic = false;
					publicOrPrivateIV.setImageResource(R.drawable.check);
				}else{
					isPublic = true;
					publicOrPrivateIV.setImageResource(R.drawable.checked);
				}
			}
			
		});
		
		friend_selectionRL.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intentFriendListActivity = new Intent(context, FriendListActivity.class);
				intentFriendListActivity.putExtra("whichFriendSelected", selectedFriendsList);
				startActivityForResult(intentFriendListActivity, FRIENDS_SELECTED);
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The label text doubles as the "none chosen" flag: onActivityResult sets it back
				// to "Select Challengers" when the returned list is empty, so at least one
				// challenger is needed to go on.
				if (friend_selectionTV.getText().toString().trim().equals("Select Challengers")) {
					Toast.makeText(CreateCustomLeagueActivity.this,"Please Select Challengers", Toast.LENGTH_SHORT).show();
				} else {

					// The league's chat room is made by CreateLeagueTask, off the UI thread
					String groupName = "" + System.currentTimeMillis();
					
					String leagueName = etName.getText().toString();
					String leagueDesc=etDisc.getText().toString();
					
					ArrayList<Contact> faceBookFriendsList = new ArrayList<Contact>();
					ArrayList<Contact> myAppFriendsList = new ArrayList<Contact>();
					ArrayList<Contact> invitedNumbers = new ArrayList<Contact>();
					
					// Each contact lands in exactly one bucket. Facebook friends are tested first,
					// so a contact who is both a Facebook friend and an app friend is sent only as
					// a Facebook friend; everyone else is invited by phone number.
					for(Contact contact : selectedFriendsList){
						if(contact.isFacebookFriend()){
							faceBookFriendsList.add(contact);
						}else if(contact.isFriend()){
							myAppFriendsList.add(contact);
						}else{
							invitedNumbers.add(contact);
						}
					}
					String facebookFriendsIds = convertToCommaDelimited(null, null, faceBookFriendsList, null,3);
					String appFriendsIds = convertToCommaDelimited(null, null, myAppFriendsList, null,3);
					String tournamentIds = convertToCommaDelimited(null, selectedTournamentList, null, null,2);
					String teamsIds = convertToCommaDelimited(selectedTeamsList, null, null, null,1);
					String numbers = convertToCommaDelimited(null, null, null, invitedNumbers, 4);

					// The JSON is filled before validation. Inside the try, the image, the name
					// and the description are checked in that order. The first one missing shows a
					// toast and returns before any network work; only an empty string counts as
					// missing.
					JSONObject json = new JSONObject();
					try {
						json.put("league_user", prefStore.getStringValue("user_id", null));
						json.put("league_name", leagueName);
						json.put("league_desc", leagueDesc);
						// The game id comes from the stored preference, with "2" as the default,
						// not from the gameType field used by the pickers.
						json.put("league_game", prefStore.getStringValue("whichGameSelectedId","2"));
						json.put("league_fbfriend", facebookFriendsIds);
						json.put("league_tournaments", tournamentIds);
						json.put("league_friend", appFriendsIds);
						json.put("xmpp_group", groupName + "@conference.example.local");
						json.put("invite_no", numbers);
						json.put("league_teams", teamsIds);
						if(userBitmapImage == null){
							Toast.makeText(context, "Pick an image first", Toast.LENGTH_LONG).show();
							return;
						}
						else if(leagueName.length()==0){
							Toast.makeText(context, "Enter name first", Toast.LENGTH_LONG).show();
							return;
						}
						else if(leagueDesc.length()==0){
							Toast.makeText(context, "Enter Description first", Toast.LENGTH_LONG).show();
							return;
						}else{
							// The bitmap is encoded only once every check has passed, so no
							// encoding is spent on a submission that will be refused.
							json.put("league_icons",new JsonParser().encodeTobase64(userBitmapImage));
						}

						if(isPublic){
							json.put("league_type", "public");
						}else{
							json.put("league_type", "private");
						}
												
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The room and HTTP calls block, so they run on a plain thread while the
					// dialog covers the screen. Without a network nothing starts, and the form
					// stays as filled.
					if(CommonUtils.isNetworkAvailable(context)){
					progressDialog = ProgressDialog.show(context,getString(R.string.app_name),"Creating League ,Please wait...");
					CreateLeagueTask createLeagueTask = new CreateLeagueTask(json);
					new Thread(createLeagueTask).start();
					}else{
						Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	    ivFootball.setOnClickListener(new OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	        	// Selecting football sets gameType to "2"; deselecting only swaps the icon and
	        	// clears the flag.
	        	if(isFootballSelected){
	        		ivFootball.setImageResource(R.drawable.football_small_unselected);
	        		isFootballSelected=false;
	        	}else{
	        		gameType = "2";
	        		ivFootball.setImageResource(R.drawable.football_small_selected);
	        		isFootballSelected=true;
	        	}
	        	
	        }
	    });
	    // The chooser dialog offers camera or gallery, and each choice launches its intent before
	    // cancelling the dialog.
	    ivCameraIcon.setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View arg0) {
	                final Dialog dialog = new Dialog(context);
	                dialog.setContentView(R.layout.custom_dialog_box);
	                
	                ImageView cameraIV = (ImageView)dialog.findViewById(R.id.cameraIV);
	                ImageView galleryIV = (ImageView)dialog.findViewById(R.id.galleryIV);
	                
	                cameraIV.setOnClickListener(new OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View arg0) {
	                        callCamera();
	                        dialog.cancel();
	                    }
	                });
	                
	                galleryIV.setOnClickListener(new OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View arg0) {
	                        callGallery();
	                        dialog.cancel();
	                    }
	                });
	                dialog.show();
	            }
	        });

	}


	/**
	 * Holds the finished league JSON and performs creation on a background thread. The steps run
	 * in a fixed order: get the room for xmpp_group, create it with the user's nickname, configure
	 * it, join it, then post the JSON. A chat-side exception skips the post entirely and leaves
	 * the generic failure text.
	 */
	private class CreateLeagueTask implements Runnable {
		

		private JSONObject json;

		public CreateLeagueTask(JSONObject json) {
			this.json = json;
		}

		@Override
		public void run() {
			// Stays as the shown message whenever an exception stops the steps before the post;
			// after the post it is replaced by what CommonUtils.failureOf derives from the
			// response, and null there means success.
			String failure = "Something went wrong,Please try again later";
			MultiUserChatManager multiUserChatManager = MultiUserChatManager
					.getInstanceFor(XMPPConnectionBuilder
							.getXMPPConnection());
			MultiUserChat mMultiUserChat = multiUserChatManager
					.getMultiUserChat(json.optString("xmpp_group"));
			try {
				// The stored "userFbId" is used as the room nickname, with "0" when none is
				// stored.
				String nickName = prefStore.getStringValue(
						"userFbId", "0");
				mMultiUserChat.create(nickName);
				setConfig(mMultiUserChat);
				mMultiUserChat.join(nickName);

				// The joined state is only logged; it does not decide whether the league is
				// posted.
				boolean isJoined = mMultiUserChat.isJoined();
				Log.v("isJoined", ""+isJoined);
				
				// The league is sent only once its chat room exists
				String response = getServerData(
						this.json,
						"https://league-server.example/admin/gamerestapinew/index.php/users/createleague");
				failure = CommonUtils.failureOf(response);
			} catch (XMPPException.XMPPErrorException e) {
				e.printStackTrace();
			} catch (SmackException e) {
				e.printStackTrace();
			}
			// Copied into a final local so the UI-thread Runnable can read it.
			final String message = failure;
			
			// Toasts, the dialog and finish() must run on the main thread, so the result is handed
			// over with runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// On failure the dialog closes and the screen stays, so the user can try
					// again. On success the caller gets RESULT_OK with an empty intent and the
					// activity finishes.
					if (message != null) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(context, "League created successfully", Toast.LENGTH_LONG).show();
					Intent intent=new Intent();
					setResult(RESULT_OK,intent);
					finish();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			});
		}
	}
	
	   /**
	    * fileUri is set before launch because the camera writes into it through EXTRA_OUTPUT, and
	    * performCrop later reads the photo from that same address.
	    */
	   private void callCamera() {
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 
	        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
 
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); 
	 
	        startActivityForResult(intent, CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE);
	    }
	    
	    /**
	     * Picks from the external images collection; the chosen content Uri comes back under the
	     * gallery request code.
	     */
	    private void callGallery(){
	        
	        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        startActivityForResult(intent, SELECT_IMAGE_GALLERY_FRAGMENT_REQUEST_CODE);
	        
	    }
    
	    /**
	     * Routes each returning screen by request code. A camera success goes on to cropping, and
	     * the crop hands back the final bitmap. A gallery pick is decoded directly without
	     * cropping. The friend, team and tournament pickers replace their lists only on RESULT_OK;
	     * other result codes are ignored for those three.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        
	         if (requestCode == CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
	                
	                // The photo is read from fileUri, not from the returned intent, because the
	                // camera was told to write to that file.
	                performCrop();
	                
	            } else if (resultCode == RESULT_CANCELED) {
	                Toast.makeText(context, "User cancelled image capture", Toast.LENGTH_SHORT).show();
	            } else {
	                Toast.makeText(context, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
	            }
	        }else if (requestCode == SELECT_IMAGE_GALLERY_FRAGMENT_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
	                    
	                    Uri selectedImage = data.getData();

	                    selectImageFromGallery(selectedImage);
	                    
	            } else if (resultCode == RESULT_CANCELED) {
	                Toast.makeText(context, "User cancelled Select Image From Gallery", Toast.LENGTH_SHORT).show();
	            } else {
	                Toast.makeText(context, "Sorry! Failed to select image form gallery", Toast.LENGTH_SHORT).show();
	            }
	        }else if (requestCode == PIC_CROP) {
	            //get the returned data
	            if(data !=null){
	       
	            Bundle extras = data.getExtras();
	            //get the cropped bitmap
	            if(extras != null){
	            // Because return-data was requested, the cropped 256 by 256 bitmap comes back in
	            // the "data" extra and becomes the league icon.
	            userBitmapImage = extras.getParcelable("data");
	            ivProfilePic.setImageBitmap(userBitmapImage);
	             String imagePathAfterCrop=fileUri.getPath();
	            }else{
	                Toast.makeText(this, "User canceled the image", Toast.LENGTH_SHORT).show();
	            }
	            }
	        } else if (requestCode == FRIENDS_SELECTED) {
				if (resultCode == RESULT_OK) {
					// The returned list replaces the old one. The label shows the count, for
					// example 3 gives "3 Challengers", and one challenger gets the same wording.
					selectedFriendsList = (ArrayList<Contact>) data.getSerializableExtra("friend_list");

					if (selectedFriendsList.size() > 0) {
						
						if(selectedFriendsList.size()==1){
							friend_selectionTV.setText(selectedFriendsList.size() + " Challengers");
						}else{
							friend_selectionTV.setText(selectedFriendsList.size() + " Challengers");
						}
						
					} else {
						friend_selectionTV.setText("Select Challengers");
					}
						
				}
			
			} else if (requestCode == TEAMS_SELECTED) {
				if (resultCode == RESULT_OK) {
					// The team strip is redrawn from the new list, then the scroll view jumps to
					// its bottom so the strip is in view.
					selectedTeamsList = (ArrayList<TeamInfo>) data.getSerializableExtra("teams_list");
					addCategoryView(selectedTeamsList, null, true);
					scroller.scrollTo(0, scroller.getBottom());
				}
			} else if (requestCode == TOURNAMENT_SELECTED) {
				if (resultCode == RESULT_OK) {
					selectedTournamentList = (ArrayList<TournamentInfo>) data.getSerializableExtra("tournament_list");
					addCategoryView(null, selectedTournamentList, false);
					scroller.scrollTo(0, scroller.getBottom());
				 }
			}
	    }
	    
	    /**
	     * Asks a crop activity for a 1:1 region scaled to 256 by 256, with the bitmap returned in
	     * the result extras. If no activity handles the crop action, a toast is shown and
	     * userBitmapImage keeps its previous value.
	     */
	    private void performCrop(){
	        try {
	            //call the standard crop action intent
	            Intent cropIntent = new Intent("com.android.camera.action.CROP");
	            //indicate image type and Uri
	            cropIntent.setDataAndType(fileUri, "image/*");
	            //set crop properties
	            cropIntent.putExtra("crop", "true");
	            //indicate aspect of desired crop
	            cropIntent.putExtra("aspectX", 1);
	            cropIntent.putExtra("aspectY", 1);
	            //indicate output X and Y
	            cropIntent.putExtra("outputX", 256);
	            cropIntent.putExtra("outputY", 256);
	            //retrieve data on return
	            cropIntent.putExtra("return-data", true);
	            //start the activity - we handle returning in onActivityResult
	            startActivityForResult(cropIntent, PIC_CROP);
	            
	        }
	        catch(ActivityNotFoundException anfe){
	            //display an error message
	            String errorMessage = "Whoops - your device doesn't support the crop action!";
	            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
	            toast.show();
	        }
	    }
	    
	    /**
	     * Resolves the content Uri to a file path through the DATA column and decodes the whole
	     * file at full size. If no path comes back, a toast is shown and the previous image is
	     * kept.
	     */
	    private void selectImageFromGallery(Uri selectedImage){
	        String[] filePath = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,filePath, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePath[0]);
	                    String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        if (picturePath == null) {
	            Toast.makeText(context, "Sorry! Failed to select image form gallery", Toast.LENGTH_SHORT).show();
	            return;
	        }
	                
	                    userBitmapImage = BitmapFactory.decodeFile(picturePath);
	                    ivProfilePic.setImageBitmap(userBitmapImage);
	                    
	                    String pathArray[] =picturePath.split("/");
	                    String getImageName = pathArray[pathArray.length -1];   
	    }
	    
	    /**
	     * Wraps the new file in a file Uri, which is the form the camera intent's EXTRA_OUTPUT
	     * receives here.
	     */
	    public Uri getOutputMediaFileUri(int type) {
	        return Uri.fromFile(getOutputMediaFile(type));
	    }
	    
	    /**
	     * Builds a new capture file under Pictures/BragTrackImages and creates the folder if
	     * needed. It returns null when the folder cannot be made or the type is not
	     * MEDIA_TYPE_IMAGE.
	     */
	    private static File getOutputMediaFile(int type) {
	        
	        // External sdcard location
	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
	        // Create the storage directory if it does not exist
	        if (! mediaStorageDir.exists()){
	            if (! mediaStorageDir.mkdirs()){
	                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
	                          + IMAGE_DIRECTORY_NAME + " directory");
	                return null;
	            }
	        }
	        
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
	                Locale.getDefault()).format(new Date());
	        // The name is IMG_ plus a yyyyMMdd_HHmmss stamp plus .jpg, so two captures within the
	        // same second map to the same file.
	        File mediaFile;
	        if (type == MEDIA_TYPE_IMAGE) {
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator
	                    + "IMG_" + timeStamp + ".jpg");
	        } else {
	            return null;
	        }
	        
	        return mediaFile;
	    }

	/**
	 * The settings item is reported as handled without doing anything; other items go to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * true selects team mode and false selects tournament-only mode. Both clear the team and
	 * tournament lists and empty both icon strips, so earlier picks never carry over. Team mode
	 * shows the team row and strip and scrolls down; tournament mode hides them, and the
	 * tournament row stays visible in both.
	 */
	private void radioButtonAction(boolean whichAction){
		
		if(whichAction){
			
			teamRadioIV.setImageResource(R.drawable.radio_btn_selected);
			tournamentRadioIV.setImageResource(R.drawable.radio_btn);
			selectedTeamsList.clear();
			selectedTournamentList.clear();
			if(ll_teamContainer != null && ll_teamContainer.getChildCount() > 0){
				ll_teamContainer.removeAllViews();
			}
			if(ll_tournamentContainer != null && ll_tournamentContainer.getChildCount() > 0){
				ll_tournamentContainer.removeAllViews();
			}
			selectTeamRL.setVisibility(View.VISIBLE);
			hsvTeams.setVisibility(View.VISIBLE);
			SelectTournamentsRL.setVisibility(View.VISIBLE);
			
			scroller.scrollTo(0, scroller.getBottom());
			
		}else{
			teamRadioIV.setImageResource(R.drawable.radio_btn);
			tournamentRadioIV.setImageResource(R.drawable.radio_btn_selected);
			selectedTeamsList.clear();
			selectedTournamentList.clear();
			if(ll_teamContainer != null && ll_teamContainer.getChildCount() > 0){
				ll_teamContainer.removeAllViews();
			}
			if(ll_tournamentContainer != null && ll_tournamentContainer.getChildCount() > 0){
				ll_tournamentContainer.removeAllViews();
			}
			selectTeamRL.setVisibility(View.GONE);
			hsvTeams.setVisibility(View.GONE);
			SelectTournamentsRL.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts the JSON text through JsonParser.makeRequest on the caller's thread, here the task's
	 * background thread. It reads the whole body with a 65728-character buffer, joining lines with
	 * no separator between them. Any exception is printed and the text read so far is returned,
	 * possibly "".
	 */
	private String getServerData(JSONObject jsonobj, String url) {
		StringBuilder sb = new StringBuilder();
		HttpResponse response = new JsonParser().makeRequest(url,
				jsonobj.toString());
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()), 65728);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Prints the raw body to standard output before it is handed back for failureOf to
		// inspect.
		System.out.println("finalResult " + sb.toString());
		return sb.toString();
	}


}
