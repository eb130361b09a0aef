/*
 * Shows a league screen with two tabs: a national leaderboard with a top-three podium above a
 * ranked list, and a searchable list of custom leagues, which is what loads first. Each load
 * checks the network, shows a progress dialog, and starts a plain Thread running
 * GetLeaderBoardTask or GetCustomLeagues. The task posts a JSON request and parses the reply off
 * the main thread, then hands the new list to the UI thread, which stores it in the shared field,
 * cancels the dialog and sets the list adapter. Search text is debounced through a Handler, so a
 * custom-league query goes out only after typing pauses. The displayed content can also be posted
 * as a photo through the Facebook share API, built by painting a banner and caption over a
 * snapshot of the content layout.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.squareup.picasso.Picasso;
import com.belrofen.employee.adapters.CustomLeagueAdapter;
import com.belrofen.employee.adapters.LeaderBoardAdapter;
import com.belrofen.employee.builder.LeaderBoardBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.CustomLeagueInfo;
import com.belrofen.employee.pojo.LeaderBoard;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are assigned in onCreateView; the two list fields are replaced, not mutated, on the
 * UI thread by the fetch tasks.
 */
public class LeaderBoardFragment extends Fragment {
	ImageView imageViewFirstProfilePicture, imageViewSecondProfilePicture,
	imageViewThirdProfilePicture;
TextView textViewFirstName, textViewFirstPoints, textViewFirstWon,
	textViewFirstWonPercent, textViewSecondName, textViewSecondPoints,
	textViewSecondWon, textViewSecondWonPercentage, textViewThirdName,
	textViewThirdPoints, textViewThirdWon, textViewThirdWonPercentage;
LinearLayout linearLayoutTop;
private ArrayList<LeaderBoard> leaderBoardList = new ArrayList<LeaderBoard>();
private ArrayList<CustomLeagueInfo> customLeagueList = new ArrayList<CustomLeagueInfo>();
private ListView lvLeaderBoard;
private EditText etSearch;
private TextView ivNationalTab,ivCustomLeaguesTab;
private RelativeLayout content,topLayout;
private LinearLayout searchContainer;
private ProgressDialog progressDialog;
private ImageView shareWithFBIV;
/**
 * Message code for a pending debounced search; the same code is removed and re-sent on each edit,
 * so at most one is queued.
 */
private final int TRIGGER_SERACH = 1;
/**
 * Pause after the last edit before the search runs: keys typed at 0, 300 and 700 ms give one
 * search at about 1700 ms.
 */
private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;
private Handler handler;
/**
 * Both context and prefStore are set by the one-argument constructor and again in onAttach, so
 * they point at the host activity before onCreateView reads them.
 */
private Context context;
private PrefStore prefStore;

/**
 * Chains to the no-argument constructor first so the debounce handler exists; the framework
 * recreates fragments through the no-argument one, which then relies on onAttach to fill context
 * and prefStore.
 */
public LeaderBoardFragment(Context context) {

	this();
	this.context = context;
	prefStore = new PrefStore(context);
}

public LeaderBoardFragment() {

	// Runs the search once typing has paused
	handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the looper of the thread that constructs the fragment, so
			// callSearch and its dialog run there; only TRIGGER_SERACH messages are acted on.
			if(msg.what == TRIGGER_SERACH ){
				callSearch();
			}
		}
	};

}



@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	context = activity;
	prefStore = new PrefStore(activity);
}

/**
 * Reads the search box when the delayed message fires, not when it was queued, so the latest text
 * is what is sent as league_name.
 */
private void callSearch(){
	callCustomLeagueData(etSearch.getText().toString());
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

	View rootView = inflater.inflate(R.layout.activity_leader_board,
			container, false);
	content = (RelativeLayout) rootView.findViewById(R.id.content);
	searchContainer = (LinearLayout) rootView.findViewById(R.id.searchContainer);
	imageViewThirdProfilePicture=(ImageView)rootView.findViewById(R.id.imageViewThirdProfilePicture);
	linearLayoutTop=(LinearLayout)rootView.findViewById(R.id.llayout);
	imageViewSecondProfilePicture=(ImageView)rootView.findViewById(R.id.imageViewSecondProfilePicture);
	imageViewFirstProfilePicture=(ImageView)rootView.findViewById(R.id.imageViewFirstProfilePicture);
	textViewThirdName=(TextView)rootView.findViewById(R.id.textViewThirdName);
	textViewFirstName=(TextView)rootView.findViewById(R.id.textViewFirstName);
	textViewSecondName=(TextView)rootView.findViewById(R.id.textViewSecondName);
	textViewThirdWonPercentage=(TextView)rootView.findViewById(R.id.textViewThirdWonPercentage);
	textViewThirdWon=(TextView)rootView.findViewById(R.id.textViewThirdWon);
	textViewThirdPoints=(TextView)rootView.findViewById(R.id.textViewThirdPoints);
	textViewFirstPoints=(TextView)rootView.findViewById(R.id.textViewFirstPoints);
	textViewFirstWon=(TextView)rootView.findViewById(R.id.textViewFirstWon);
	textViewFirstWonPercent=(TextView)rootView.findViewById(R.id.textViewFirstWonPercent);
	textViewSecondPoints=(TextView)rootView.findViewById(R.id.textViewSecondPoints);
	textViewSecondWon=(TextView)rootView.findViewById(R.id.textViewSecondWon);
	textViewSecondWonPercentage=(TextView)rootView.findViewById(R.id.textViewSecondWonPercentage);
	etSearch = (EditText) rootView.findViewById(R.id.etSearch);
	shareWithFBIV = (ImageView) rootView.findViewById(R.id.shareWithFBIV);
	topLayout = (RelativeLayout)rootView.findViewById(R.id.top_layout);
	lvLeaderBoard = (ListView) rootView.findViewById(R.id.lvLeaderBoard);
	ivNationalTab = (TextView) rootView.findViewById(R.id.ivNationalTab);
	ivCustomLeaguesTab = (TextView) rootView.findViewById(R.id.ivCustomLeaguesTab);
	ImageView slidingDrawerMenu = (ImageView) rootView.findViewById(R.id.slidingDrawerMenu);
	// The overlay is visible by default until it is tapped once; the tap stores false, so later
	// views start with it hidden.
	if(prefStore.getBooleanValue("showCustomLeaderBoardOverlay", true)){
		topLayout.setVisibility(View.VISIBLE);
	}else{
		topLayout.setVisibility(View.INVISIBLE);
	}
	
	topLayout.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			topLayout.setVisibility(View.INVISIBLE);
			prefStore.setBooleanValue("showCustomLeaderBoardOverlay",false);
		}
	});

	shareWithFBIV.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A local dialog, separate from the progressDialog field, so a league load finishing
			// at the same time cancels its own dialog and not this one.
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Sharing");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Snapshots the content layout as it is shown now; the custom tab hides this button
			// and the national tab shows it again.
			Bitmap bitmap = getBitmapToShare(content);
			SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			// The dialog closes when the share reports its result.
			ShareApi.share(new SharePhotoContent.Builder().addPhoto(photo).build(), new FacebookCallback<Sharer.Result>() {

				@Override
				public void onSuccess(Sharer.Result result) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "Successfully posted to facebook", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					progressDialog.dismiss();
				}

				@Override
				public void onError(FacebookException error) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	});

	slidingDrawerMenu.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity)context).openOrCloseMainDrawer();
		}
	});

	etSearch.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Dropping the queued message before re-posting restarts the one-second wait on every
			// edit.
			handler.removeMessages(TRIGGER_SERACH);
			handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
		}
	});

	ivNationalTab.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			LoadAnalytics.click((MainActivity) context, "League Tables", "Tab Clicked", "National");
			
			// The national tab shows the share button and podium row and hides the search box; the
			// custom tab does the reverse.
			shareWithFBIV.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			linearLayoutTop.setVisibility(View.VISIBLE);
			callNationalData();
		}
	});

	ivCustomLeaguesTab.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LoadAnalytics.click((MainActivity) context, "League Tables", "Tab Clicked", "Custom Leagues");
			shareWithFBIV.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			linearLayoutTop.setVisibility(View.GONE);
			// Sends an empty league_name, the same request made on first load, ignoring any text
			// still in the search box.
			callCustomLeagueData("");
		}
	});
	LoadAnalytics.load((MainActivity) context, "League Tables");
	// The first load is the custom-league list, not the national table; without network only a
	// toast is shown and the list stays empty.
	if(CommonUtils.isNetworkAvailable(context)){
		callCustomLeagueData("");
	}else{
		Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
	}

	return rootView;
}

/**
 * Copies the view's drawing cache into a fresh ARGB_8888 bitmap of the same size, scales the
 * banner_top image into a strip across the top, and draws a centred three-part caption wrapped to
 * that strip's width. For a 1080x1920 view the strip is Rect(0, 10, 1070, 240): 10 pixels short on
 * the right and one eighth of the height tall.
 */
private Bitmap getBitmapToShare(View v){
	TextPaint paint = new TextPaint();
	paint.setTextSize(25);
	paint.setColor(Color.BLACK);
	paint.setStyle(Paint.Style.FILL_AND_STROKE);
	Bitmap bannerTop = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_top);

	String whatToShare = "National League Table" +" , "+ "Check out my ranking!" +" , "+ "you think you know football? lets see it on Brag Track";
	v.setDrawingCacheEnabled(true);
	v.buildDrawingCache();
	Bitmap bm = v.getDrawingCache();
	// The cache is copied so that banner and text are drawn on a bitmap this method creates.
	Bitmap b = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas c = new Canvas(b);
	c.drawBitmap(bm, 0.0f, 0.0f, null);
	Rect srcRect = new Rect(0,0,bannerTop.getWidth(),bannerTop.getHeight());
	Rect dstRect = new Rect(0, 10, bm.getWidth()-10, bm.getHeight()/8);
	c.drawBitmap(bannerTop,srcRect,dstRect,null);
	StaticLayout sl = new StaticLayout(whatToShare, paint, dstRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
	float textHeight = getTextHeight(whatToShare, paint);
	int numberOfTextLines = sl.getLineCount();
	// The text's y is the banner's own vertical centre minus the line count times one line's
	// height: a 200-pixel-high banner with 3 lines of 20 pixels starts the text at 100 - 60 = 40.
	// srcRect is in the banner image's pixels, not the scaled strip's.
	float textYCoordinate = srcRect.exactCenterY() - numberOfTextLines * textHeight;
	// save and restore keep the translate from shifting anything drawn on the canvas afterwards.
	c.save();
	c.translate(dstRect.left, textYCoordinate);
	sl.draw(c);
	c.restore();
	return b;
}

/**
 * Height of the bounding box of the whole string measured as one line, used as the per-line height
 * when placing the caption.
 */
private float getTextHeight(String text, Paint paint) {
    Rect rect = new Rect();
    paint.getTextBounds(text, 0, text.length(), rect);
    return rect.height();
}
/**
 * Highlights the custom tab, puts a new dialog in the progressDialog field for GetCustomLeagues to
 * cancel, and runs the request on a new thread.
 */
private void callCustomLeagueData(String textToSearch){
	if(CommonUtils.isNetworkAvailable(context)){
		ivNationalTab.setBackgroundResource(R.color.theme_color_new);
		ivCustomLeaguesTab.setBackgroundResource(R.drawable.tab_bg_tans);
		// The field holds the most recently shown load dialog; a completing task cancels whichever
		// one is there.
		progressDialog = ProgressDialog.show(context,getString(R.string.app_name), "Loading ,Please wait...");
		GetCustomLeagues getCustomLeagues = new GetCustomLeagues("2",textToSearch);
		Thread customLeaguesThread = new Thread(getCustomLeagues);
		customLeaguesThread.start();
	}else{
		Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
	}
}
/**
 * Same flow as callCustomLeagueData with the tab colours swapped; code 1 makes GetLeaderBoardTask
 * send search=national.
 */
private void callNationalData(){
	if(CommonUtils.isNetworkAvailable(context)){
		ivNationalTab.setBackgroundResource(R.drawable.tab_tans);
		ivCustomLeaguesTab.setBackgroundResource(R.color.theme_color_new);
		progressDialog = ProgressDialog.show(context,getString(R.string.app_name), "Loading ,Please wait...");

		GetLeaderBoardTask getLeaderBoardTask = new GetLeaderBoardTask(1);
		Thread leaderBoardThread = new Thread(getLeaderBoardTask);
		leaderBoardThread.start();
	}else{
		Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
	}
}



@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	// Consumes action_settings without doing anything else; other items go to the superclass.
	return id == R.id.action_settings || super.onOptionsItemSelected(item);

}

/**
 * Blocking call for worker threads: posts the JSON through JsonParser.makeRequest and joins the
 * body's lines with no separators. Any exception while reading, including a null response or
 * entity, is printed and whatever was read is returned, often an empty string, which the callers'
 * JSON parsing then rejects.
 */
private String connectionWithServer(JSONObject json, String serverURL) {

	StringBuilder builder = new StringBuilder();
	JsonParser jsonParser = new JsonParser();
	HttpResponse response = jsonParser.makeRequest(serverURL,
			json.toString());
	try {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()), 65728);
		String line = null;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
	} catch (IOException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	// The full body is printed to standard output on every call.
	System.out.println("finalResult " + builder.toString());
	return builder.toString();
}
/**
 * Runnable for the custom-league fetch: builds the request from prefs and the search text, parses
 * the data array into CustomLeagueInfo rows, then swaps the list on the UI thread.
 */
private class GetCustomLeagues implements Runnable{

	private String gameType, textToSearch;

	public GetCustomLeagues(String gameType,String textToSearch) {
		this.gameType = gameType;
		this.textToSearch = textToSearch;
	}

	@Override
	public void run() {
		JSONObject customLeaguejson = new JSONObject();
		try {
			// Game type comes from the stored selection, defaulting to "2"; league_name below
			// carries the search text.
			customLeaguejson.put("game_type", prefStore.getStringValue("whichGameSelectedId","2"));
			customLeaguejson.put("league_admin", "");
			customLeaguejson.put("league_name",textToSearch);
			customLeaguejson.put("getstatus","2");
			// user_id defaults to null, and JSONObject.put with a null value removes the key, so
			// no j_user is sent when no id is stored.
			customLeaguejson.put("j_user",prefStore.getStringValue("user_id", null));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String response = connectionWithServer(
				customLeaguejson,
				"https://leagues.example/admin/gamerestapinew/index.php/users/getleague");
		ArrayList<CustomLeagueInfo> leagues = customLeagueList;
		try {
			// If parsing fails here, no new list is made, so the previous leagues are shown
			// again.
			JSONArray customJsonArr = new JSONObject(response).getJSONArray("data");
			leagues = new ArrayList<CustomLeagueInfo>();
			// A getString failure midway leaves leagues holding only the entries parsed so far,
			// and that partial list is shown.
			for (int i = 0; i < customJsonArr.length(); i++) {
				JSONObject JsonCustomLeague = customJsonArr.getJSONObject(i);
				CustomLeagueInfo customLeagueInfo = new CustomLeagueInfo();
				customLeagueInfo.setCustomLeagueId(JsonCustomLeague.getString("league_id"));
				customLeagueInfo.setNumberOfMembers(JsonCustomLeague.getString("league_members"));
				customLeagueInfo.setCustomLeagueName(JsonCustomLeague.getString("league_name"));
				// Every fetched league starts unselected.
				customLeagueInfo.setSelected(false);
				customLeagueInfo.setCustomLeagueIcon(JsonCustomLeague.getString("league_icons"));
				customLeagueInfo.setCustomLeagueCreatedBy(JsonCustomLeague.getString("league_admin_name"));
				customLeagueInfo.setCustomLeagueCreatedOn(JsonCustomLeague.getString("created_on"));
				leagues.add(customLeagueInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final copy needed for the anonymous Runnable; the field itself is replaced only inside
		// that Runnable, on the UI thread.
		final ArrayList<CustomLeagueInfo> fetchedLeagues = leagues;
		((MainActivity)context).runOnUiThread( new Runnable() {

			@Override
			public void run() {
				customLeagueList = fetchedLeagues;
				if(progressDialog !=null && progressDialog.isShowing()){
					progressDialog.cancel();
				}
				// Shown after every custom fetch, including the first load, so the search box is
				// available before any tab is tapped.
				searchContainer.setVisibility(View.VISIBLE);
				CustomLeagueAdapter customLeagueAdapter = new CustomLeagueAdapter((MainActivity)context, customLeagueList,
						true,true,false,true,true);
				lvLeaderBoard.setAdapter(customLeagueAdapter);
				// An empty result, including a search that matches nothing, shows the not-joined
				// message.
				if(customLeagueList.size() == 0){
					Toast.makeText(context,"You have not joined any league yet", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}		
}





/**
 * Runnable for the leaderboard fetch; the constructor code picks the search scope: 1 national, 2
 * international, 3 state, and any other value sends no search key.
 */
private class GetLeaderBoardTask implements Runnable{

	private int searchByWhom;

	public GetLeaderBoardTask(int which) {
		this.searchByWhom = which;
	}

	@Override
	public void run() {
		JSONObject leaderBoardJson = new JSONObject();
		try {
			leaderBoardJson.put("uid", prefStore.getStringValue("user_id",null));
			leaderBoardJson.put("game_type", prefStore.getStringValue("whichGameSelectedId","2"));
			if(searchByWhom == 1){
				leaderBoardJson.put("search","national");
			}else if(searchByWhom == 2){
				leaderBoardJson.put("search","international");
			}else if(searchByWhom == 3){
				leaderBoardJson.put("search","state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// LeaderBoardBuilder performs the request and returns the raw response text parsed below.
		String responseData = new LeaderBoardBuilder().getLeaderBoardData(leaderBoardJson);
		ArrayList<LeaderBoard> rows = leaderBoardList;
		try {
			// If the response is not JSON or has no "data" array, the exception is caught before
			// a new list is made, so the previous list stays. A failure partway through the loop
			// leaves a partial list.
			JSONArray dataArray = new JSONObject(responseData).getJSONArray("data");
			rows = new ArrayList<LeaderBoard>();
			for (int i = 0;i < dataArray.length();i++) {
				JSONObject obj = (JSONObject) dataArray.get(i);
				LeaderBoard leaderBoard = new LeaderBoard();
				leaderBoard.setScorrerID(obj.getString("uid"));
				leaderBoard.setScorrerName(obj.getString("user_name"));
				leaderBoard.setBid_count(obj.getString("bid_count"));
				leaderBoard.setFailure(obj.getString("failure"));
				leaderBoard.setSuccess(obj.getString("success"));
				leaderBoard.setUserRank(obj.getString("rank"));
				leaderBoard.setScorrerLocaiton(obj.getString("u_state")+" , "+ obj.getString("u_country"));
				leaderBoard.setScorrerPoints(obj.getString("earned_point"));
				leaderBoard.setScorrerImageUrl(obj.getString("profile_pic"));
				// A j_status of 1 sets the me flag and shows the name as "You"; any other value
				// clears the flag.
				if(obj.getInt("j_status") == 1){
					leaderBoard.setMe(true);
					leaderBoard.setScorrerName("You");
				}else{
					leaderBoard.setMe(false);
				}
				// Integer percentage, truncated: 7 wins of 9 bids gives 700 / 9 = 77; zero bids
				// gives 0 rather than dividing by zero.
				int winPercentage;
				if(Integer.parseInt(leaderBoard.getBid_count()) == 0){
					winPercentage = 0;
				}else{
					winPercentage = (Integer.parseInt(leaderBoard.getSuccess()) * 100 )/Integer.parseInt(leaderBoard.getBid_count());
				}
				leaderBoard.setWinPercentage(winPercentage);
				rows.add(leaderBoard);
			}
			// Sorts by LeaderBoard's natural ordering and then reverses, so rows run from greatest
			// to least under compareTo and the podium takes the first three.
			Collections.sort(rows);
			Collections.reverse(rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ArrayList<LeaderBoard> fetchedRows = rows;
		((MainActivity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The field is replaced only here, on the UI thread, so the podium and the adapter
				// read the same list.
				leaderBoardList = fetchedRows;
				if(progressDialog !=null && progressDialog.isShowing()){
					progressDialog.cancel();
				}
				// Fills at most three podium slots; with fewer rows the remaining slots keep their
				// earlier text and image. Each slot recomputes the win percentage from the same
				// strings the task used.
				for(int i = 0;i<leaderBoardList.size() && i != 3;i++){
					if(i == 0){		
						// Loads the profile picture asynchronously, showing the placeholder while
						// loading and if the load fails.
						Picasso.with(getActivity()).
						load(leaderBoardList.get(i).getScorrerImageUrl()).
						placeholder(R.drawable.placeholder).
						error(R.drawable.placeholder).
						into(imageViewFirstProfilePicture);
						int winPercentage;
						textViewFirstName.setText(leaderBoardList.get(i).getScorrerName());
						textViewFirstPoints.setText(leaderBoardList.get(i).getScorrerPoints());
						// Only the first slot prefixes "Won " and "Win% "; the other two show the
						// bare fraction and percentage.
						textViewFirstWon.setText("Won "+leaderBoardList.get(i).getSuccess()+"/"+leaderBoardList.get(i).getBid_count());	
						if(Integer.parseInt(leaderBoardList.get(i).getBid_count()) == 0){
							winPercentage = 0;
						}else{
							winPercentage = (Integer.parseInt(leaderBoardList.get(i).getSuccess()) * 100 )/Integer.parseInt(leaderBoardList.get(i).getBid_count());
						}
						textViewFirstWonPercent.setText("Win% "+String.valueOf(winPercentage+"%"));
					}
					if(i == 1){
						Picasso.with(getActivity()).
						load(leaderBoardList.get(i).getScorrerImageUrl()).
						placeholder(R.drawable.placeholder).
						error(R.drawable.placeholder).
						into(imageViewSecondProfilePicture);
						int winPercentage;
						textViewSecondName.setText(leaderBoardList.get(i).getScorrerName());
						textViewSecondPoints.setText(leaderBoardList.get(i).getScorrerPoints());
						textViewSecondWon.setText(leaderBoardList.get(i).getSuccess()+"/"+leaderBoardList.get(i).getBid_count());	
						if(Integer.parseInt(leaderBoardList.get(i).getBid_count()) == 0){
							winPercentage = 0;
						}else{
							winPercentage = (Integer.parseInt(leaderBoardList.get(i).getSuccess()) * 100 )/Integer.parseInt(leaderBoardList.get(i).getBid_count());
						}
						textViewSecondWonPercentage.setText(String.valueOf(winPercentage+"%"));
					}
					if(i == 2){
						Picasso.with(getActivity()).load(leaderBoardList.get(i).getScorrerImageUrl()).
						placeholder(R.drawable.placeholder).
						error(R.drawable.placeholder).
						into(imageViewThirdProfilePicture);
						int winPercentage;
						textViewThirdName.setText(leaderBoardList.get(i).getScorrerName());
						textViewThirdPoints.setText(leaderBoardList.get(i).getScorrerPoints());
						textViewThirdWon.setText(leaderBoardList.get(i).getSuccess()+"/"+leaderBoardList.get(i).getBid_count());	
						if(Integer.parseInt(leaderBoardList.get(i).getBid_count()) == 0){
							winPercentage = 0;
						}else{
							winPercentage = (Integer.parseInt(leaderBoardList.get(i).getSuccess()) * 100 )/Integer.parseInt(leaderBoardList.get(i).getBid_count());
						}
						textViewThirdWonPercentage.setText(String.valueOf(winPercentage+"%"));
					}
				}
				// The full list, podium rows included, goes to the list adapter.
				LeaderBoardAdapter leaderBoardAdapter = new LeaderBoardAdapter(context,leaderBoardList);
				lvLeaderBoard.setAdapter(leaderBoardAdapter);
			}
		});
	}
}
}
