/*
 * Shows live fixtures for the chosen game type in a paging view and a second set of matches in a
 * list, and lets the user switch between the two panes. It fetches both sets with
 * FetchMatchDetailsAsyc: a false flag fills the pager and a true flag fills the list, and both
 * results come back through matchDetailsTaskFinished. The selected game type is shared through
 * PrefStore as an index ("whichGameSelected") and an id ("whichGameSelectedId", default "2").
 * Picking a type in the horizontal strip, or a content sync becoming inactive, starts both fetches
 * again. onCreateView must run initVars before any view is used, and it also logs into XMPP on a
 * background thread.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.AsyncTasks.FetchMatchDetailsAsyc;
import com.belrofen.employee.MatchDetailsInterface;
import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.adapters.HomeAdapter;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.builder.XMPPConnectionBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.GameTypeInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class BidSelectionFragment extends Fragment implements
		MatchDetailsInterface {
	/**
	 * Overlay shown above the pager when fixtures load; it is only hidden once the user touches
	 * it, and that choice is stored as "shouldOverlayVisible".
	 */
	private RelativeLayout topLayout;
	private PrefStore prefStore;
	private FrameLayout frame;
	private CustomViewPager pager;
	private ImageView addItemsIV, ivChg, slidingDrawerMenu, selectNewGameIV;
	private LinearLayout animatedLL, ll_gamesTypeContainer;
	private HorizontalScrollView hsvgamesType;
	private TextView alertmsgTV;
	private ListView currentMatchesLV;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ProgressDialog progressDialog;
	/**
	 * listViewVisible is false while the pager pane is shown and true while animatedLL with the
	 * list is shown; dontShowGameType is true while the game-type strip is hidden.
	 */
	private boolean listViewVisible = false, dontShowGameType = true;
	HomeAdapter homeAdapterCurrent;
	private MySyncStatusObserver mySyncStatusObserver;
	/**
	 * Handle from addStatusChangeListener; it is non-null only between onResume and onPause.
	 */
	private Object mSyncObserverHandle;
	private Context context;
	/**
	 * One quarter of the screen width, used as the width of each game-type row, so a 1080-pixel
	 * screen gives 270-pixel rows.
	 */
	private int fourthPart;
	private ArrayList<GameTypeInfo> gameTypeInfoList;
	private ImageLoader imageLoader;

	/**
	 * The context is cast to MainActivity for analytics, so callers must pass that activity.
	 */
	public BidSelectionFragment(Context context,ArrayList<GameTypeInfo> gameTypeInfoList) {
		this.context = context;
		int screenwidth = CommonUtils.getScreenWidth(context);
		fourthPart = screenwidth / 4;
		prefStore = new PrefStore(context);
		this.gameTypeInfoList = gameTypeInfoList;
		imageLoader = new ImageLoader(context);
		LoadAnalytics.load(((MainActivity) context), "Live Fixtures");
	}

	/**
	 * Leaves every field unset; onAttach fills them in from the attached activity.
	 */
	public BidSelectionFragment() {
	}

	/**
	 * Rebuilds the context-bound helpers from the attached activity and only takes MainActivity's
	 * game-type list when none was passed to the constructor.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		fourthPart = CommonUtils.getScreenWidth(activity) / 4;
		prefStore = new PrefStore(activity);
		imageLoader = new ImageLoader(activity);
		if (gameTypeInfoList == null) {
			gameTypeInfoList = ((MainActivity) activity).gameTypeInfoList;
		}
	}

	/**
	 * Receives both fetch results: whichData false rebuilds the pager, and true rebuilds the list
	 * adapter. A showing progress dialog is cancelled first.
	 */
	@Override
	public void matchDetailsTaskFinished(
			ArrayList<GameInfo> arrayListWithGameInfo, boolean whichData) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (whichData == false) {
			// A new adapter replaces any previous pages on every load.
			PageAdapter adapter = new PageAdapter(context,
					arrayListWithGameInfo, pager, gameTypeInfoList);
			pager.setAdapter(adapter);
			// With data, the first game is pushed into the first page. The overlay shows until it
			// has been dismissed once. After that, the pager shows directly with the alert,
			// overlay and list pane hidden.
			if (arrayListWithGameInfo.size() > 0) {
				((PageAdapter) (pager.getAdapter())).updateFirstView(arrayListWithGameInfo.get(0));
				if (prefStore.getBooleanValue("shouldOverlayVisible", true)) {
					topLayout.setVisibility(View.VISIBLE);
				} else {
					alertmsgTV.setVisibility(View.INVISIBLE);
					pager.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.INVISIBLE);
					animatedLL.setVisibility(View.INVISIBLE);
				}

			} else {
				// An empty result hides the pager and shows the no-fixtures message.
				pager.setVisibility(View.GONE);
				alertmsgTV.setVisibility(View.VISIBLE);
			}
		} else {
			homeAdapterCurrent = new HomeAdapter(context,
					arrayListWithGameInfo);
			currentMatchesLV.setAdapter(homeAdapterCurrent);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.activity_bid_selection_new, container, false);
		// The observer is created here, and onResume calls it, so onResume depends on this view
		// having been created.
		mySyncStatusObserver = new MySyncStatusObserver();
		// Runs the chat login off the main thread because the connection does network I/O. Login
		// errors are only printed, and the presence stanza is still attempted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Build the chat user name from the stored account ids
					String userNameId;
					// user_id is parsed as a number. Above 277, the name is the Facebook id plus
					// "F" for Facebook logins, otherwise the user id plus "E"; for example,
					// user_id "300" with a non-Facebook login gives "300E". At or below 277, the
					// bare Facebook id is used.
					if (Integer.parseInt(prefStore.getStringValue(
							"user_id", "")) > 277) {
						if (prefStore.getBooleanValue(
								"login_with_facebook", false)) {
							userNameId = prefStore.getStringValue(
									"userFbId", " ")
									+ "F";
						} else {
							userNameId = prefStore.getStringValue(
									"user_id", " ")
									+ "E";
						}
					} else {

						userNameId = prefStore.getStringValue(
								"userFbId", " ");
					}
					XMPPConnectionBuilder.getXMPPConnection().login(userNameId,
							Constants.XMPP_PASSWORD);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Available presence with a status text, priority 42 and available mode; a
				// NotConnectedException is only printed.
				Presence p = new Presence(Presence.Type.available,
						"I am not busy", 42, Presence.Mode.available);

				try {
					XMPPConnectionBuilder.getXMPPConnection().sendStanza(p);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Views must be bound before the fetch callbacks and the strip builder touch them.
		initVars(rootView);
		// Starts both loads for the stored game id; their results arrive in
		// matchDetailsTaskFinished.
		FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(this,
				context, prefStore.getStringValue(
						"whichGameSelectedId", "2"), false);
		fetchMatchDetailsAsyc.execute();

		FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(this,
				context, prefStore.getStringValue(
						"whichGameSelectedId", "2"), true);
		AsycForWeeklyData.execute();

		// -1 means no game type has been picked yet, so the selector keeps its default image.
		int defaultGameSelected = prefStore.getInegerValue("whichGameSelected", -1);
		if(defaultGameSelected != -1){
			imageLoader.displaySquareImage(gameTypeInfoList.get(defaultGameSelected)
					.getGameTypeSmallIconUrl(), selectNewGameIV,null,false);
		}
		addGameViewInHorizontalView(gameTypeInfoList);

		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			
			// Touching the pager or the list hides the game-type strip. Returning false lets the
			// view still scroll.
			pager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dontShowGameType = true;
					hsvgamesType.setVisibility(View.INVISIBLE);
					return false;
				}
			});
			currentMatchesLV.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dontShowGameType = true;
					hsvgamesType.setVisibility(View.INVISIBLE);
					return false;
				}
			});
			alertmsgTV.setText("No Active Fixtures.\n We will notify you once game fixtures are available \n"+
			"Meanwhile check out your league rank against other members in League Tables");
			// Dismissing the overlay is stored, so later loads in matchDetailsTaskFinished skip
			// it.
			topLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					topLayout.setVisibility(View.INVISIBLE);
					prefStore.setBooleanValue("shouldOverlayVisible",
							false);
					return false;
				}
			});
			Constants.SPLASH_SHOULD_VISIBLE = false;
			// Toggles the strip and rebuilds its rows, so the highlight follows the currently
			// stored game id.
			selectNewGameIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(dontShowGameType){
						dontShowGameType = false;
						hsvgamesType.setVisibility(View.VISIBLE);
					}
					else{
						dontShowGameType = true;
						hsvgamesType.setVisibility(View.INVISIBLE);
					}
					if(gameTypeInfoList.size() > 0)
						addGameViewInHorizontalView(gameTypeInfoList);
				}
			});
			slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) context).openOrCloseMainDrawer();
				}
			});
			// Swaps between the pager pane and the list pane, changes this button's icon and
			// closes an open strip. The alert returns with the pager only when the pager has no
			// adapter or no pages. Opening the list with no pages shows a toast.
			addItemsIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!dontShowGameType)
						hsvgamesType.setVisibility(View.INVISIBLE);
					if (listViewVisible) {
						animatedLL.setVisibility(View.GONE);
						pager.setVisibility(View.VISIBLE);
						if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
							alertmsgTV.setVisibility(View.VISIBLE);
						}
						addItemsIV.setImageResource(R.drawable.invite_btn);
						listViewVisible = false;
					} else {
						if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0)
							Toast.makeText(context, "No Live fixtures",
									Toast.LENGTH_SHORT).show();
						animatedLL.setVisibility(View.VISIBLE);
						pager.setVisibility(View.GONE);
						alertmsgTV.setVisibility(View.INVISIBLE);
						addItemsIV
								.setImageResource(R.drawable.cricket_unselected);
						listViewVisible = true;
					}
				}
			});
		}
	}

	/**
	 * Clears the container and inflates one row per game type, each holding its icon and name. The
	 * row whose id equals the stored id gets a highlight colour. Each row's tag holds its list
	 * index, which its click listener reads back.
	 */
	private void addGameViewInHorizontalView(final ArrayList<GameTypeInfo> gameTypeList) {
		if (ll_gamesTypeContainer != null
				&& ll_gamesTypeContainer.getChildCount() > 0) {
			ll_gamesTypeContainer.removeAllViews();
		}

		for (int count = 0; count < gameTypeList.size(); count++) {
			View view = ((MainActivity) context).getLayoutInflater().inflate(
					R.layout.game_type_row_layout, null);
			ImageView tournamentIconIV = (ImageView) view
					.findViewById(R.id.gameTypeIconIV);
			TextView gameTypeName = (TextView) view
					.findViewById(R.id.gameTypeNameTV);
			imageLoader.DisplaySquareImage(gameTypeList.get(count)
					.getGameTypeIconUrl(), tournamentIconIV, null, false);
			gameTypeName.setText(gameTypeList.get(count).getGameTypeName());
			// The row is added before its width is set, because a view inflated with a null parent
			// only gets layout params from addView.
			ll_gamesTypeContainer.addView(view);

			view.getLayoutParams().width = fourthPart;
			view.requestLayout();
			if(prefStore.getStringValue("whichGameSelectedId", "2").equals(gameTypeList.get(count)
					.getGameTypeId()))
				view.setBackgroundColor(Color.parseColor("#a0b0c1"));
			view.setTag(count);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores both the index and the id of the picked type, hides the strip, shows
					// the type's small icon and reloads both data sets for the new id. The id is
					// read from the field list, which is the same list the callers in this class
					// pass in.
					int whichGameSelected = ((Integer) v.getTag());
					prefStore.setIntegerValue("whichGameSelected",
							whichGameSelected);
					prefStore
							.setStringValue(
									"whichGameSelectedId",
									gameTypeInfoList.get(whichGameSelected)
											.getGameTypeId());
					dontShowGameType = true;
					hsvgamesType.setVisibility(View.INVISIBLE);
					imageLoader.displaySquareImage(gameTypeList.get(whichGameSelected)
							.getGameTypeSmallIconUrl(), selectNewGameIV,null,false);
					FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(BidSelectionFragment.this,
							context, prefStore.getStringValue(
									"whichGameSelectedId", "2"), false);
					fetchMatchDetailsAsyc.execute();

					FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(BidSelectionFragment.this,
							context, prefStore.getStringValue(
									"whichGameSelectedId", "2"), true);
					AsycForWeeklyData.execute();

				}
			});
		}
	}

	private class GcmMatchReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("display_match")) {
				GameInfo gameInfo = (GameInfo) intent
						.getSerializableExtra("GAME_INFO");
			}
		}
	}

	/**
	 * Binds every view field from the inflated layout; the listeners and callbacks in this class
	 * rely on these references.
	 */
	private void initVars(View view) {
		alertmsgTV = (TextView) view.findViewById(R.id.alertmsgTV);
		slidingDrawerMenu = (ImageView) view.findViewById(R.id.slidingDrawerMenu);
		animatedLL = (LinearLayout) view.findViewById(R.id.animatedLL);
		addItemsIV = (ImageView) view.findViewById(R.id.addItemsIV);
		pager = (CustomViewPager) view.findViewById(R.id.pager);
		selectNewGameIV = (ImageView) view.findViewById(R.id.selectNewGameIV);
		ll_gamesTypeContainer = (LinearLayout) view
				.findViewById(R.id.ll_gamesTypeContainer);
		hsvgamesType = (HorizontalScrollView) view.findViewById(R.id.hsvgamesType);
		currentMatchesLV = (ListView) view.findViewById(R.id.currentMatchesLV);
		topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);

	}
	
	/**
	 * Shows only the no-fixtures message and hides the pager, overlay and list pane.
	 */
	public void showAlertIfNoData(){
		alertmsgTV.setVisibility(View.VISIBLE);
		pager.setVisibility(View.GONE);
		topLayout.setVisibility(View.INVISIBLE);
		animatedLL.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Taps on the heading item are consumed without any action.
		if (item.getItemId() == R.id.tvTopHeading)
			return true;
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Reacts to sync status for the app's account and authority. When it is told about the active
	 * state and no sync is active any more, it reloads both data sets so the screen reflects
	 * freshly synced data.
	 */
	private class MySyncStatusObserver implements SyncStatusObserver {

		@Override
		public void onStatusChanged(final int which) {
			if (which == ContentResolver.SYNC_OBSERVER_TYPE_PENDING) {
				boolean isAnythingToSync = ContentResolver.isSyncPending(
						GenericAccountService.GetAccount(),
						"com.belrofen.employee.bragtrack");
				if (isAnythingToSync) {	
				}
			} else if (which == ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) {
				boolean isAnythingToSync = ContentResolver.isSyncActive(
						GenericAccountService.GetAccount(),
						"com.belrofen.employee.bragtrack");
				if(!isAnythingToSync){
					FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(BidSelectionFragment.this,
							context, prefStore.getStringValue(
									"whichGameSelectedId", "2"), false);
					fetchMatchDetailsAsyc.execute();

					FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(BidSelectionFragment.this,
							context, prefStore.getStringValue(
									"whichGameSelectedId", "2"), true);
					AsycForWeeklyData.execute();
				}
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		mySyncStatusObserver.onStatusChanged(0);

		// Watch for sync state changes
		final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING
				| ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;

		// The mask covers both pending and active changes; the handle is kept so onPause can
		// unregister.
		mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask,
				mySyncStatusObserver);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the listener and clears the handle, so a second pause does nothing.
		if (mSyncObserverHandle != null) {
			ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
			mSyncObserverHandle = null;
		}
	}

	/**
	 * Returns a copy with each character passed through Character.toUpperCase, for example "live"
	 * becomes "LIVE"; a null argument throws NullPointerException from the StringBuilder
	 * constructor.
	 */
	public String conversionInUpperCase(String beforeConversion) {
		StringBuilder builder = new StringBuilder(beforeConversion);
		for (int i = 0; i < builder.length(); i++) {
			char c = builder.charAt(i);
			if (Character.isLowerCase(c))
				builder.setCharAt(i, Character.toUpperCase(c));
			else
				builder.setCharAt(i, Character.toUpperCase(c));
		}
		return builder.toString();
	}

}
