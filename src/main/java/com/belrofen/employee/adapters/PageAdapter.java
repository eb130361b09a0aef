/*
 * Fills a ViewPager with one inflated page per match from a caller-owned GameInfo list; on each
 * page the user drags a SeekBar thumb onto a team's icon, or taps the draw icon, to make a
 * prediction. Each prediction runs a MatchPredictionTask on a new thread, which posts JSON to the
 * server and, only when that succeeds, runs a UI-thread callback. The callback deletes the match's
 * provider row, marks it bid-done and swaps the ball icons, then schedules a snapshot of the page
 * for MainActivity's dialog. setPrimaryItem records mCurrentPosition and mCurrentView, which every
 * prediction and thumb-refresh method reads. Because getItemPosition answers POSITION_NONE,
 * notifyDataSetChanged rebuilds every page after removeAndNotifyDataSet drops a match; the context
 * must be a MainActivity, since many paths cast it.
 */
package com.belrofen.employee.adapters;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.bragtrack.FragmentUpcomingMatches;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.GameTypeInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.provider.GameInfoContract;
import com.belrofen.employee.util.TimeParse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * PageAdapter is custom class for view pager.
 * 
 */
public class PageAdapter extends PagerAdapter {

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Held by reference, so removals made here are seen by the caller that passed the list in, and
	 * vice versa.
	 */
	private ArrayList<GameInfo> gameInfoList;
	private CustomViewPager pager;
	/**
	 * Indexed by the "whichGameSelected" preference; -1 there means no game type is chosen and no
	 * lookup is made.
	 */
	private final ArrayList<GameTypeInfo> gameTypeList;
    /**
     * Both are set only by setPrimaryItem and stay null and 0 until the pager first reports a
     * primary page.
     */
    private View mCurrentView;
    private int mCurrentPosition;
	private final ContentResolver contentResolver;
	LayoutInflater mLayoutInflater;
    private final PrefStore prefstore;
    /**
     * Read once in the constructor, so the ball icons shown after a prediction keep this index
     * even if the preference changes later, unlike setSeekThumb, which rereads it.
     */
    private final int selectedGameIndex;
    /**
     * Static, so every adapter instance shares this one scheduler thread; callDialogBox queues its
     * delayed snapshots on it.
     */
    public static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	public PageAdapter(Context context, ArrayList<GameInfo> gameInfoList, CustomViewPager pager, ArrayList<GameTypeInfo> gameTypeList) {
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		this.gameInfoList = gameInfoList;
		this.pager = pager;
		this.gameTypeList=gameTypeList;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefstore= new PrefStore(context);
        selectedGameIndex=prefstore.getInegerValue("whichGameSelected",-1);
		contentResolver=context.getContentResolver();
	}

	@Override
	public int getCount() {
		return gameInfoList.size();
	}
	
	/**
	 * Builds a new list of matches whose bid is not yet done, leaving the adapter's own list
	 * untouched; it is empty when every match is done.
	 */
	public ArrayList<GameInfo> getUpdatedList(){
		ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
		for (GameInfo gameInfo : gameInfoList) {
			if (!gameInfo.isBidDone()) {
				gameList.add(gameInfo);
			}
		}
		return gameList;
	}
	/**
	 * Pages ahead first, then removes the match only if its bid is done, so a match not yet bid
	 * stays in the list but the pager still moves on.
	 */
	public void removeAndNotifyDataSet(GameInfo gameInfoToRemove, FragmentUpcomingMatches fragmentUpcomingMatches) {
		if(gameInfoList.size() >= 2){
			// Wraps to the first page from the last one: with 3 matches and mCurrentPosition 2,
			// 2+1 >= 3 gives 0; with fewer than 2 matches the pager is not moved.
			pager.setCurrentItem(mCurrentPosition+1 >= gameInfoList.size() ? 0 : mCurrentPosition+1, true);
		}
		
		if(gameInfoToRemove.isBidDone()){
			gameInfoList.remove(gameInfoToRemove);
			notifyDataSetChanged();
		}
		

		// Checked after the removal, so removing the final done match triggers the fragment's
		// empty-list alert.
		if(gameInfoList.size() == 0){
			fragmentUpcomingMatches.showAlertIfNoData();
		}

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    /**
     * The pager calls this with the page it is showing; the stored position and view are what
     * later predictions and thumb updates act on.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentPosition = position;
        mCurrentView = (View) object;
    }
    /**
     * Treating every page as gone makes notifyDataSetChanged destroy and re-inflate all pages, so
     * a removed match never leaves a stale page behind.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    /**
     * Resets the shown page's thumb and hides both ball icons; it does nothing until a page is
     * primary or when the list is empty.
     */
    public void setViewsEachTime() {
        if (mCurrentView != null && gameInfoList.size()>0) {
            SeekBar seekBar = (SeekBar) mCurrentView.findViewById(R.id.myseek);
            ImageView RightBallIconIV = (ImageView) mCurrentView.findViewById(R.id.RightBallIconIV);
            ImageView leftBallIconIV = (ImageView) mCurrentView.findViewById(R.id.leftBallIconIV);
            GameInfo info=gameInfoList.get(mCurrentPosition);
            setSeekThumb(seekBar);
            RightBallIconIV.setVisibility(View.INVISIBLE);
            leftBallIconIV.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Rereads the preference on each call: -1 gives the built-in ball drawable, any other value
     * loads that game type's icon through ImageLoader as a circular thumb, so the index must lie
     * within gameTypeList.
     */
    private void setSeekThumb(SeekBar seekBar){
        int indexOfSelectedGame=prefstore.getInegerValue("whichGameSelected",-1);
        if(indexOfSelectedGame==-1){
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.football_ball));
        }else {
            imageLoader.DisplayCircleImage(gameTypeList.get(indexOfSelectedGame).getGameTypeIconUrl(), null, seekBar, true);
        }
    }

    /**
     * Applies the same thumb choice as setSeekThumb, but only to the currently shown page, and is
     * a no-op before any page is primary.
     */
    public void updateSeekBarThumb(){
        if (mCurrentView != null) {
            int indexOfSelectedGame=prefstore.getInegerValue("whichGameSelected",-1);
            if(indexOfSelectedGame!=-1){
                SeekBar seekBar = (SeekBar) mCurrentView.findViewById(R.id.myseek);
                imageLoader.DisplayCircleImage(gameTypeList.get(indexOfSelectedGame).getGameTypeIconUrl(), null, seekBar, true);
            }else{
                SeekBar seekBar = (SeekBar) mCurrentView.findViewById(R.id.myseek);
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.football_ball));
            }
        }
    }
    /**
     * With a game type chosen it also reloads the tournament and both team icons of the shown page
     * from the given match; without one only the thumb is reset.
     */
    public void updateFirstView(GameInfo gameInfo){
        if (mCurrentView != null) {
            int indexOfSelectedGame=prefstore.getInegerValue("whichGameSelected",-1);
            if(indexOfSelectedGame!=-1){
                SeekBar seekBar = (SeekBar) mCurrentView.findViewById(R.id.myseek);
                imageLoader.DisplayCircleImage(gameTypeList.get(indexOfSelectedGame).getGameTypeIconUrl(), null, seekBar, true);
                ImageView tournamentIconIV = (ImageView) mCurrentView.findViewById(R.id.tournamentIconIV);
                imageLoader.displaySquareImage(gameInfo.getTournamentIcon(), tournamentIconIV, null,false);
                ImageView rightTeamIconIV = (ImageView) mCurrentView.findViewById(R.id.rightTeamIconIV);
                imageLoader.DisplaySquareImage(gameInfo.getTeamTwoImageUrl(), rightTeamIconIV, null,false);
                ImageView leftTeamIconIV = (ImageView) mCurrentView.findViewById(R.id.leftTeamIconIV);
                imageLoader.DisplaySquareImage(gameInfo.getTeamOneImageUrl(), leftTeamIconIV, null,false);
            }else{
                SeekBar seekBar = (SeekBar) mCurrentView.findViewById(R.id.myseek);
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.football_ball));
            }
        }
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached and added to the container at the end; the view itself is returned
        // as the page key, which is what isViewFromObject compares by identity.
        View itemView = mLayoutInflater.inflate(R.layout.pager_row, container, false);
        // Final and captured by this page's listeners, so each page's callbacks act on its own
        // views rather than on whatever page is shown.
        final ViewHolder holder= new ViewHolder();

        final GameInfo gameInfo=gameInfoList.get(position);
        holder.content = (RelativeLayout) itemView.findViewById(R.id.content);

        holder.drawingCacheRL = (RelativeLayout) itemView.findViewById(R.id.content);

        holder.matchPlaceTV = (TextView) itemView.findViewById(R.id.matchPlaceTV);
        holder.vsTV = (TextView) itemView.findViewById(R.id.vsTV);
        holder.matchDateTV = (TextView) itemView.findViewById(R.id.matchDateTV);
        holder.textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
        holder.textViewTimeFormat = (TextView) itemView.findViewById(R.id.textViewTimeFormat);
        holder.drawIV = (ImageView) itemView.findViewById(R.id.drawIV);
        holder.teamOneTV = (TextView) itemView.findViewById(R.id.teamOneTV);
        holder.teamVsTeamRL = (RelativeLayout) itemView.findViewById(R.id.teamVsTeamRL);

        holder.teamTwoTV = (TextView) itemView.findViewById(R.id.teamTwoTV) ;

        holder.turnamentIconIV = (ImageView) itemView.findViewById(R.id.turnamentIconIV);
        holder.leftTeamIconIV = (ImageView) itemView.findViewById(R.id.leftTeamIconIV);
        holder.rightTeamIconIV = (ImageView) itemView.findViewById(R.id.rightTeamIconIV);
        holder.rightTeamIconRL = (RelativeLayout) itemView.findViewById(R.id.rightTeamIconRL);
        holder.leftTeamIconRL = (RelativeLayout) itemView.findViewById(R.id.leftTeamIconRL);

        holder.RightBallIconIV = (ImageView) itemView.findViewById(R.id.RightBallIconIV);
        holder.leftBallIconIV = (ImageView) itemView.findViewById(R.id.leftBallIconIV);
        holder.SeekBar= (SeekBar) itemView.findViewById(R.id.myseek);
        holder.tvMatchName= (TextView) itemView.findViewById(R.id.tvMatchName);
        holder.tvMatchName.setText(gameInfo.getTournamentName());
        setSeekThumb(holder.SeekBar);
        holder.RightBallIconIV.setVisibility(View.INVISIBLE);
        holder.leftBallIconIV.setVisibility(View.INVISIBLE);
        imageLoader.displaySquareImage(gameInfo.getTournamentIcon(), holder.turnamentIconIV, null,false);
        imageLoader.DisplaySquareImage(gameInfo.getTeamTwoImageUrl(), holder.rightTeamIconIV, null,false);
        imageLoader.DisplaySquareImage(gameInfo.getTeamOneImageUrl(), holder.leftTeamIconIV, null,false);

        // Max is the screen width in pixels, so progress roughly tracks the thumb's x position; on
        // a 1080 px screen the range is 0–1080 and the thumb starts at 540.
        final int screenWidth= CommonUtils.getScreenWidth(context);
        holder.SeekBar.setMax(screenWidth);
        holder.SeekBar.setProgress(screenWidth/2);
        // A tap only opens a confirmation; the draw prediction is sent from its Ok button.
        holder.drawIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWarningBeforeDraw(holder);
            }
        });

        holder.SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mCurrentPosition<=gameInfoList.size()) {
					if (seekBar.getProgress() > (screenWidth - (holder.rightTeamIconRL.getWidth()))) {
						// Right Team selected
						((MainActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Animation animOpening = AnimationUtils.loadAnimation(context, R.anim.mightykhalsabg);
								holder.rightTeamIconRL.startAnimation(animOpening);

								// Division binds first, so this is the right icon's centre; adding
								// half the trophy bitmap width gives 1080 − 100 + 32 = 1012 for a
								// 64 px trophy.
								int progressToBeSet = screenWidth - holder.rightTeamIconRL.getWidth() / 2;
								BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.trophy);
								assert bitmapDrawable != null;
								int cwidth = (bitmapDrawable.getBitmap().getWidth()) / 2;
								holder.SeekBar.setProgress(progressToBeSet + cwidth);
								// Reads the match at mCurrentPosition rather than the position
								// this page was built for, so it relies on the dragged page being
								// the primary one.
								final GameInfo predicted = gameInfoList.get(mCurrentPosition);
								// Constructor order is date, match type "1", team two's id as
								// team, prediction "1", then match id.
								MatchPredictionTask matchPredictionTask = new MatchPredictionTask(predicted.getMatchDate(), "1", String.valueOf(predicted.getTeamTwoID()), "1", String.valueOf(predicted.getMatchID()), predicted, new Runnable() {
								@Override
								public void run() {
								// Runs only after the server accepted the prediction: the local
								// row is deleted by match id, the match marked done, the thumb
								// hidden and the ball shown beside team two.
								contentResolver.delete(GameInfoContract.GameInfo.CONTENT_URI, "match_id = ? ", new String[]{predicted.getMatchID()});
								predicted.setBidDone(true);
								holder.SeekBar.setThumb(context.getResources().getDrawable(R.drawable.cricket_ball_invisible));
                                if(selectedGameIndex!=-1) {
                                    imageLoader.displaySquareImage(gameTypeList.get(selectedGameIndex).getGameTypeIconUrl(), holder.RightBallIconIV, null, false);
                                }
								holder.RightBallIconIV.setVisibility(View.VISIBLE);
								holder.drawIV.setVisibility(View.INVISIBLE);

								callDialogBox(predicted.getTeamTwoName(), predicted);
								}
								});
								// Each prediction gets its own thread, since the network request
								// must not run on the UI thread.
								new Thread(matchPredictionTask).start();
							}
						});

					} else if (seekBar.getProgress() < (holder.leftTeamIconRL.getWidth())) {
						// Left Team selected
						((MainActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Animation animOpening = AnimationUtils.loadAnimation(context, R.anim.mightykhalsabg);
								holder.leftTeamIconRL.startAnimation(animOpening);

								BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.trophy);
								assert bitmapDrawable != null;
								int cwidth = bitmapDrawable.getBitmap().getWidth() / 2;
								// Places the thumb at the left icon's centre minus half the trophy
								// width, e.g. 200/2 − 32 = 68.
								holder.SeekBar.setProgress((holder.leftTeamIconRL.getWidth() / 2 - cwidth));

								final GameInfo predicted = gameInfoList.get(mCurrentPosition);
								// Same request shape as the right side, but with team one's id as
								// the team.
								MatchPredictionTask matchPredictionTask = new MatchPredictionTask(predicted.getMatchDate(), "1", String.valueOf(predicted.getTeamOneID()), "1", String.valueOf(predicted.getMatchID()), predicted, new Runnable() {
								@Override
								public void run() {
								contentResolver.delete(GameInfoContract.GameInfo.CONTENT_URI, "match_id = ? ", new String[]{predicted.getMatchID()});
								predicted.setBidDone(true);
								holder.SeekBar.setThumb(context.getResources().getDrawable(R.drawable.cricket_ball_invisible));

                                if(selectedGameIndex!=-1) {
                                    imageLoader.displaySquareImage(gameTypeList.get(selectedGameIndex).getGameTypeIconUrl(), holder.leftBallIconIV, null, false);
                                }
                                holder.leftBallIconIV.setVisibility(View.VISIBLE);
								holder.drawIV.setVisibility(View.INVISIBLE);
								callDialogBox(predicted.getTeamOneName(), predicted);
								}
								});
								new Thread(matchPredictionTask).start();

							}
						});

					} else {
						// Released in the middle: reset to center
						seekBar.setProgress(screenWidth / 2);
						setSeekThumb(seekBar);
					}
				}
				((MainActivity)context).swipeOn(pager);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				((MainActivity)context).swipeOff(pager);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Loads the tournament icon again, this time as a circle image, into the same view loaded
		// earlier.
		imageLoader.DisplayCircleImage(gameInfo.getTournamentIcon(), holder.turnamentIconIV, null,false);
		holder.matchDateTV.setText(TimeParse.timeParse(gameInfo.getMatchDate()));
		
		// Splits on a space, so "7:30 PM" shows "7:30" and "PM"; a time with no space leaves the
		// format field empty.
		String[] time=gameInfo.getMatchTime().split(" ");
		holder.textViewTime.setText(""+time[0]);

        if(time.length>1){
            holder.textViewTimeFormat.setText(""+time[1]);
        }else{
            holder.textViewTimeFormat.setText("");
        }
        String matchLocation= ((MainActivity)context).conversionInUpperCase(gameInfo.getMatchLocation());
        String teamOneName= ((MainActivity)context).conversionInUpperCase(gameInfo.getTeamoneShortName());
        String teamTwoName= ((MainActivity)context).conversionInUpperCase(gameInfo.getTeamTwoShortName());
		holder.matchPlaceTV.setText(matchLocation);
		holder.teamOneTV.setText(teamOneName);
        // Setting a listener makes the row clickable, so taps on it are taken here and do nothing.
        holder.teamVsTeamRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		holder.teamTwoTV.setText(teamTwoName);
        container.addView(itemView);
        return itemView;
        }


    /**
     * Waits one second on the shared worker, then on the UI thread snapshots whatever page is
     * primary at that moment; a null team name yields the draw caption.
     */
    private void callDialogBox(final String teamName, final GameInfo gameInfo) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap= loadCacheFromView(mCurrentView,teamName);
                        ((MainActivity)context).showBRDialog(pager,bitmap, mCurrentView, gameInfo, ((MainActivity)context).fragmentUpcomingMatches);
                    }
                });
            }
        };
        worker.schedule(task, 1, TimeUnit.SECONDS);
    }

    /**
     * Copies the view's drawing cache into a new ARGB bitmap, stretches the banner over its full
     * width and top eighth, then writes three captions positioned from the banner's own source
     * height.
     */
    public Bitmap loadCacheFromView(View v,String teamName ) {

        TextPaint paint = new TextPaint();
        // A raw pixel size, not scaled for screen density.
        paint.setTextSize(25);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Bitmap bannerTop= BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_top);
        String middleText="You think you know Football?";
        String lastText="Let's find out on BragTrack";
        String winningTeamName;
        if(teamName!=null){
            winningTeamName=(teamName.toUpperCase()+ " will WIN this fixture , because I said so!");
        }else{
            winningTeamName=(" It's a DRAW, because I said so!");
        }

        // Building the cache renders the view as currently drawn, including the icon changes made
        // by the prediction callback.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bm = v.getDrawingCache();
        // Drawing into a fresh bitmap keeps the returned image independent of the view's reusable
        // cache.
        Bitmap b = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawBitmap(bm, 0, 0, null);
        // Banner drawn over the top eighth of the view
        Rect srcRect = new Rect(0,0, bannerTop.getWidth(), bannerTop.getHeight());
        Rect dstRect = new Rect(0, 0, bm.getWidth(), bm.getHeight()/8);
        c.drawBitmap(bannerTop, srcRect, dstRect, null);
        // Wraps the caption to the destination width with centred lines, so long team names flow
        // onto more lines.
        StaticLayout sl = new StaticLayout(winningTeamName, paint, dstRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f,false);
        // Centres the first line in the banner's top third: with a 150 px source height and 18 px
        // text, (50 − 18) / 2 = 16.
        float yCoord = (srcRect.height()/3 - getTextHeight(winningTeamName, paint))/2;
        int numOfLines = sl.getLineCount();

        // Save, translate and restore move only the layout's drawing; the drawText calls below use
        // untranslated coordinates.
        c.save();
        c.translate(dstRect.left, yCoord);
        sl.draw(c);
        c.restore();

        // x is (width − text width) / 2; the baseline sits one third down the source height plus
        // yCoord, e.g. 50 + 16 = 66, and the last line at two thirds, 100.
        c.drawText(middleText, (dstRect.width()-getTextWidth(middleText,paint))/2, (srcRect.height()/3)+yCoord, paint);
        c.drawText(lastText, (dstRect.width()-getTextWidth(lastText,paint))/2, srcRect.height()*2/3, paint);

        return b;
    }

    /**
     * getTextBounds gives the tight ink box of the given text, not the font's full line height.
     */
    private float getTextHeight(String text,Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
    /**
     * Same tight ink box, so the width used for centring ignores side bearings.
     */
    private float getTextWidth(String text,Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }
    /**
     * Ok sends the draw prediction; Cancel only dismisses the dialog.
     */
    private void callWarningBeforeDraw(final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("Brag Track");
        builder.setMessage("Select Draw ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                callDrawBidEvent(holder);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.create().show();
    }
    private void callDrawBidEvent(final ViewHolder holder) {
        final GameInfo predicted = gameInfoList.get(mCurrentPosition);
        // Sends team id 0 and prediction code 3 instead of a team id and 1, still for the match at
        // mCurrentPosition.
        MatchPredictionTask matchPredictionTask = new MatchPredictionTask(predicted.getMatchDate(), "1", String.valueOf(0), "3", String.valueOf(predicted.getMatchID()), predicted, new Runnable() {
        @Override
        public void run() {
        // After success both ball icons are filled and shown, the row is deleted, the match is
        // marked done and the null team name gives the draw caption.
        if(selectedGameIndex!=-1) {
            imageLoader.displaySquareImage(gameTypeList.get(selectedGameIndex).getGameTypeIconUrl(), holder.leftBallIconIV, null, false);
            imageLoader.displaySquareImage(gameTypeList.get(selectedGameIndex).getGameTypeIconUrl(), holder.RightBallIconIV, null, false);
        }

        holder.leftBallIconIV.setVisibility(View.VISIBLE);
        holder.RightBallIconIV.setVisibility(View.VISIBLE);
        contentResolver.delete(GameInfoContract.GameInfo.CONTENT_URI, "match_id = ? ", new String[]{predicted.getMatchID()});
		predicted.setBidDone(true);
        holder.SeekBar.setThumb(context.getResources().getDrawable(R.drawable.cricket_ball_invisible));
        holder.drawIV.setVisibility(View.INVISIBLE);
        holder.leftBallIconIV.setVisibility(View.VISIBLE);
        holder.RightBallIconIV.setVisibility(View.VISIBLE);
        callDialogBox(null, predicted);
        }
        });
        new Thread(matchPredictionTask).start();
    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires pager_row's root to be a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}
	
	/**
	 * Runs the blocking request on whatever thread starts it, then posts the outcome to the UI
	 * thread: the success callback on null, a toast with the message otherwise.
	 */
	private class MatchPredictionTask implements Runnable {
		private String matchDate;
		private String matchType;
		private String teamId;
		private String matchId;
		private String matchPrediction;
		private GameInfo gameInfo;
		private Runnable onPredicted;
		public MatchPredictionTask(String matchDate, String matchType, String teamId, String matchPrediction, String matchId, GameInfo gameInfo, Runnable onPredicted) {
			this.matchDate = matchDate;
			this.matchType = matchType;
			this.teamId = teamId;
			this.matchPrediction = matchPrediction;
			this.matchId = matchId;
			this.gameInfo = gameInfo;
			this.onPredicted = onPredicted;
		}
		@Override
		public void run() {
			// The screen goes on only once the server has kept the prediction; else it shows why.
			final String failure = SendDataForPrediction(matchDate, matchType, teamId, matchPrediction, matchId);
			((MainActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (failure == null) {
						onPredicted.run();
					} else {
						Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/** Answers null once the server has kept the prediction, else the message to show. */
	private String SendDataForPrediction(String matchDate, String matchType, String team, String matchPrediction,String matchId) {

		// match_type is taken from the "whichGameSelectedId" preference, defaulting to "2", not
		// from the matchType argument; a null login id makes org.json drop the "id" key.
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("match_date", matchDate);
			jsonPost.put("match_type", prefstore.getStringValue("whichGameSelectedId", "2"));
			jsonPost.put("team_id", team);
			jsonPost.put("match_prediction", matchPrediction);
			jsonPost.put("match_id", matchId);
			jsonPost.put("id", new PrefStore(context).getStringValue("USER_LOGIN_ID", null));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsonToPost = jsonPost.toString();
		HttpResponse resp=null;
		resp=  new JsonParser().makeRequest("https://sports-app.example/admin/gamerestapinew/index.php/users/matchPrediction",jsonToPost);
		BufferedReader bufferedReader = null;
		// Starts as the generic message, so any exception while reading, including a null
		// response, returns it unchanged.
		String failure = "Something went wrong,Please try again later";
		try {
			int l = (int)resp.getEntity().getContentLength();
			// Lines are read into a buffer of 65728 chars and joined with no separators.
			bufferedReader   = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()),65728);
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while((line=bufferedReader.readLine())!=null){
				stringBuilder.append(line);
			}
			// Whatever CommonUtils.failureOf returns for the joined body is the answer, null
			// included.
			failure = CommonUtils.failureOf(stringBuilder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		if(resp!=null) {
			int statusCode = resp.getStatusLine().getStatusCode();
		}
		return failure;
	}
	/**
	 * Posts only the match id and returns the joined response body, or an empty string when there
	 * is no response or reading fails before the first line.
	 */
	private String getMatchPredictionResult(String matchId ){
		StringBuilder stringBuilder = new StringBuilder();
		HttpResponse resp=null;
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("match_id", matchId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		resp=  new JsonParser().makeRequest("https://sports-app.example/admin/gamerestapinew/index.php/users/match_prediction_result", jsonPost.toString());
		//region getting Response
		if(resp!=null) {


			BufferedReader bufferedReader = null;
			String line;
			try {
				bufferedReader   = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()),65728);
				while((line=bufferedReader.readLine())!=null){
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
			// Prints the body and logs the response object under a fixed debug tag.
			System.out.println("finalResult "+stringBuilder.toString());
			Log.d("Response of GET request", resp.toString());
		}
		//endregion
		return stringBuilder.toString();
	}

    /**
     * One instance per inflated page, never recycled; it just groups the page's views for its
     * listeners.
     */
    private class ViewHolder {
        public RelativeLayout content;
        public RelativeLayout drawingCacheRL;
        public TextView  matchPlaceTV,vsTV,matchDateTV,teamOneTV,teamTwoTV,textViewTime,textViewTimeFormat,tvMatchName;
        public android.widget.ImageView  drawIV,turnamentIconIV,leftTeamIconIV,rightTeamIconIV,RightBallIconIV,leftBallIconIV;
        public RelativeLayout rightTeamIconRL,leftTeamIconRL,teamVsTeamRL;
       public android.widget.SeekBar SeekBar;
    }
}
