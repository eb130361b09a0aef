/*
 * Shows a custom league's leaderboard. The league id and name come from the launching intent. When
 * the network is up, a background thread posts the stored user id and the league id as JSON, and
 * parses the reply's "data" array into CustomLeagueLeaderBoard rows. It then switches to the UI
 * thread to fill the three podium slots and the list. The progress dialog is shown before the
 * thread starts and dismissed once the reply has been read. The share icon captures the content
 * layout, overlays a banner with four centred lines of text, and passes the image to the Facebook
 * share API.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.squareup.picasso.Picasso;
import com.belrofen.employee.adapters.CustomLeagueLeaderboardAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.CustomLeagueLeaderBoard;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomLeaderBoardActivity extends Activity {
    private ListView lvLeaderBoard;
    private RelativeLayout content;
    /**
     * List indices 0, 1 and 2 fill the First, Second and Third podium views respectively.
     */
    ImageView imageViewFirstProfilePicture,imageViewSecondProfilePicture,imageViewThirdProfilePicture;
    TextView textViewFirstName,textViewFirstPoints,textViewFirstWon,textViewFirstWonPercent;
    TextView textViewSecondName,textViewSecondPoints,textViewSecondWon,textViewSecondWonPercentage;
    TextView textViewThirdName,textViewThirdPoints,textViewThirdWon,textViewThirdWonPercentage;
    /**
     * Shown here on the main thread and dismissed by the worker thread after the server reply is
     * read.
     */
    ProgressDialog progressDialog;
    /**
     * Read before initViews runs, because the title text is built from it; a missing extra makes
     * the title read "null Table", since string concatenation prints null.
     */
    private String customLeagueName;
    private PrefStore prefStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: prefStore must exist before the task is constructed, because its
        // constructor reads the user id from it, and initViews must run before the thread starts,
        // so the views exist when results are posted.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_leader_board);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        String customLeagueId = getIntent().getStringExtra("custom_league_id");
        customLeagueName = getIntent().getStringExtra("customLeagueName");
        prefStore = new PrefStore(this);
        initViews();
        // When offline, no request is made, and the podium and list keep their layout defaults.
        if(CommonUtils.isNetworkAvailable(this)){
            progressDialog.show();
            CustomLeagueLeaderBoardTask customLeagueLeaderBoardTask = new CustomLeagueLeaderBoardTask(customLeagueId);
            // The request runs on its own thread because network I/O is not allowed on the main
            // thread.
            Thread threadCstmLdrbrd = new Thread(customLeagueLeaderBoardTask);
           threadCstmLdrbrd.start();
        }else {
            Toast.makeText(CustomLeaderBoardActivity.this, "Internet connection lost", Toast.LENGTH_LONG).show();
        }

    }

    private void initViews(){
        content = (RelativeLayout)findViewById(R.id.content);
        lvLeaderBoard = (ListView)findViewById(R.id.lvLeaderBoard);
        imageViewThirdProfilePicture = (ImageView)findViewById(R.id.imageViewThirdProfilePicture);
        imageViewSecondProfilePicture = (ImageView)findViewById(R.id.imageViewSecondProfilePicture);
        imageViewFirstProfilePicture = (ImageView)findViewById(R.id.imageViewFirstProfilePicture);
        textViewThirdName = (TextView)findViewById(R.id.textViewThirdName);
        textViewFirstName = (TextView)findViewById(R.id.textViewFirstName);
        textViewSecondName = (TextView)findViewById(R.id.textViewSecondName);
        textViewThirdWonPercentage = (TextView)findViewById(R.id.textViewThirdWonPercentage);
        textViewThirdWon = (TextView)findViewById(R.id.textViewThirdWon);
        textViewThirdPoints = (TextView)findViewById(R.id.textViewThirdPoints);
        textViewFirstPoints = (TextView)findViewById(R.id.textViewFirstPoints);
        textViewFirstWon = (TextView)findViewById(R.id.textViewFirstWon);
        textViewFirstWonPercent = (TextView)findViewById(R.id.textViewFirstWonPercent);
        textViewSecondPoints = (TextView)findViewById(R.id.textViewSecondPoints);
        textViewSecondWon = (TextView)findViewById(R.id.textViewSecondWon);
        textViewSecondWonPercentage = (TextView)findViewById(R.id.textViewSecondWonPercentage);
        ImageView slidingDrawerMenu = (ImageView)findViewById(R.id.slidingDrawerMenu);
        final TextView vsTeamsTV = (TextView)findViewById(R.id.vsTeamsTV);
        ImageView shareWithFBIV = (ImageView)findViewById(R.id.shareWithFBIV);
        vsTeamsTV.setText(customLeagueName+" Table");
        // This icon closes the screen, returning to the previous activity in the back stack.
        slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareWithFBIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Photo Uploaded Sucessfully", Toast.LENGTH_SHORT).show();
                // Captures the whole content layout as it is currently drawn, podium and list
                // included.
                Bitmap bitmap = getBitmapToShare(content);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                // A null callback means the share's success or failure is never reported back to
                // this activity.
                ShareApi.share(new SharePhotoContent.Builder().addPhoto(photo).build(), null);
            }
        });
    }
    /**
     * Inflates the custom_leader_board menu into the action bar; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.custom_leader_board, menu);
        return true;
    }
    /**
     * Builds a shareable image. Example with a 720x1280 capture: the new bitmap is 720x1305, the
     * capture is drawn 25 pixels down, and the banner is scaled into the rectangle from (0,0) to
     * (720,160). That covers the 25-pixel strip and the top of the captured view. The four text
     * lines are then drawn over the banner, each centred horizontally.
     */
    private Bitmap getBitmapToShare(View v){
        TextPaint paint = new TextPaint();
        paint.setTextSize(25);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bannerTop = BitmapFactory.decodeResource(getResources(),
                R.drawable.banner_top);

        String whatToShare = "National League Table";
        String firstText = "Check out my ranking!";
        String middleText = "you think you know football?";
        String lastText = "lets see it on Brag Track";

        // Enabling and building the drawing cache makes getDrawingCache return a bitmap of the
        // view's current rendering.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bm = v.getDrawingCache();
        Bitmap b = Bitmap.createBitmap(
                bm.getWidth(),
                bm.getHeight() + 25,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // The 25-pixel offset matches the extra height given to b, so nothing of the capture is
        // cut off at the bottom.
        c.drawBitmap(bm, 0, 25, null);
        Rect srcRect = new Rect(0, 0, bannerTop.getWidth(), bannerTop.getHeight());
        // The banner's source rectangle is its full native size, stretched to the capture's width
        // and one eighth of its height.
        Rect dstRect = new Rect(0, 0, bm.getWidth(), bm.getHeight() / 8);
        c.drawBitmap(bannerTop, srcRect, dstRect, null);

        //height of text...
        float textHeight = getTextHeight(whatToShare, paint);
        // Integer division applies before the float subtraction: with a 1280-pixel capture,
        // 1280/8/4 is 40, and with a text height of 18, diff is (40-18)/2 = 11, so the title
        // baseline lands at 44.
        float diff = ((((bm.getHeight() / 8) / 4) - textHeight) / 2);

        //width of text...
        float textWidth = getTextWidth(whatToShare, paint);
        // Centring uses (canvas width - text width)/2; a 300-pixel line on a 720-pixel canvas
        // starts at x=360-... that is, at 210.
        c.drawText(whatToShare, (c.getWidth() - textWidth) / 2, diff * 4, paint);

        //line 2
        textWidth = getTextWidth(firstText, paint);
        c.drawText(firstText, (c.getWidth() - textWidth) / 2, ((bannerTop.getHeight() / 4)) + diff * 2, paint);

        //line 3
        textWidth = getTextWidth(middleText, paint);
        c.drawText(middleText, (c.getWidth() - textWidth) / 2, ((bannerTop.getHeight() / 2)) + diff, paint);

        //line 4
        textWidth = getTextWidth(lastText, paint);
        c.drawText(lastText, (c.getWidth() - textWidth) / 2, ((bannerTop.getHeight() * 3) / 4) , paint);


        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        // Any other item falls through to the default Activity handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * getTextBounds gives the tight box around the glyphs, so height depends on the actual
     * characters, such as ascenders and descenders.
     */
    private float getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * The width is also the tight glyph box, which can be slightly narrower than the text's
     * advance width.
     */
    private float getTextWidth(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Sends the JSON as a string to JsonParser.makeRequest and reads the response body line by
     * line, joining the lines without separators. Any exception is caught, including one from a
     * null response or entity, and the method then returns whatever was read so far, which may be
     * an empty string. It runs on the calling thread, here the worker.
     */
    private String connectionWithServer(JSONObject json,String url){
        StringBuilder sb = new StringBuilder();
        HttpResponse response = new JsonParser().makeRequest(url,json.toString());
        String finalResult="";
        try {
            // The reader uses a buffer of 65728 characters.
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),65728);
            String temp;
            while ((temp = br.readLine()) != null){
                sb.append(temp);}
        } catch (IOException e){e.printStackTrace();} catch (Exception e) {e.printStackTrace();}
        finalResult= sb.toString();
        System.out.println("finalResult "+finalResult);
        return finalResult;
    }
    /**
     * Fetches and parses the leaderboard off the main thread and then posts all view updates back
     * with runOnUiThread.
     */
    private class CustomLeagueLeaderBoardTask implements Runnable{
        private String userId;
        private String customLeagueId;
        public CustomLeagueLeaderBoardTask(String customLeagueId){
            this.customLeagueId = customLeagueId;
            // Read on the main thread at construction time; null when no user id is stored.
            userId = prefStore.getStringValue("user_id",null);
        }
        @Override
        public void run() {
            // Declared final so the UI runnable can capture it; the list is filled entirely before
            // runOnUiThread is called, so the UI code sees the complete result.
            final ArrayList<CustomLeagueLeaderBoard> leaderBoardList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            try {
                // With Android's JSONObject, putting a null value removes the key, so "uid" is
                // omitted when no user id is stored.
                jsonObject.put("uid",userId);
                jsonObject.put("league_id",customLeagueId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String jsonResponse = connectionWithServer(jsonObject,"https://leagueserver.example/admin/gamerestapinew/index.php/users/getleaguerank");
            progressDialog.dismiss();
            try {
                // An empty or non-JSON reply throws here, leaving the list empty and leading to
                // the "No data found" toast. A failure on row n keeps rows 0 to n-1.
                JSONObject jsonObjectResponse = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObjectResponse.getJSONArray("data");
                for(int index=0;index<jsonArray.length();index++){
                    JSONObject jsonLeaderboard = jsonArray.getJSONObject(index);
                    CustomLeagueLeaderBoard cstmLeagueleaderBoard = new CustomLeagueLeaderBoard();
                    cstmLeagueleaderBoard.setUserId(jsonLeaderboard.getString("league_user"));
                    cstmLeagueleaderBoard.setUserName(jsonLeaderboard.getString("user_name"));
                    cstmLeagueleaderBoard.setUserProfilePic(jsonLeaderboard.getString("profile_pic"));
                    cstmLeagueleaderBoard.setUserPoint(jsonLeaderboard.getString("point"));
                    cstmLeagueleaderBoard.setUserRank(jsonLeaderboard.getString("rank"));
                    cstmLeagueleaderBoard.setBid_count(jsonLeaderboard.getString("bid_count"));
                    cstmLeagueleaderBoard.setFailure(jsonLeaderboard.getString("failure"));
                    cstmLeagueleaderBoard.setSuccess(jsonLeaderboard.getString("success"));
                    // A j_status of 1 marks the signed-in user's row, which is flagged and renamed
                    // "You"; any other value counts as another player.
                    int isMeStatus = jsonLeaderboard.getInt("j_status");
                    if(isMeStatus== 1){
                        cstmLeagueleaderBoard.setMe(true);
                        cstmLeagueleaderBoard.setUserName("You");
                    }else{cstmLeagueleaderBoard.setMe(false);}
                    leaderBoardList.add(cstmLeagueleaderBoard);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // View changes must happen on the UI thread, so every widget update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rows stay in the server's order; the first three go to the podium, and the
                    // full list, those three included, also feeds the list view.
                    if(leaderBoardList.size()>0){
                        for (int i=0;i<leaderBoardList.size();i++){
                            // Stops after the third row, because only three podium slots exist.
                            if(i==3){break;}
                            int winPercentage;
                            if(i==0){
                                Picasso.with(CustomLeaderBoardActivity.this).load(leaderBoardList.get(i).getUserProfilePic()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageViewFirstProfilePicture);
                                textViewFirstName.setText(leaderBoardList.get(i).getUserName());
                                textViewFirstPoints.setText(leaderBoardList.get(i).getUserPoint());
                                textViewFirstWon.setText("Won " + leaderBoardList.get(i).getSuccess() + "/" + leaderBoardList.get(i).getBid_count());
                                // A bid count of 0 gives a win rate of 0 instead of dividing by
                                // zero.
                                if(Integer.parseInt(leaderBoardList.get(i).getBid_count())==0){
                                    winPercentage = 0;
                                }else{
                                    // Integer arithmetic truncates: 7 successes out of 9 bids give
                                    // 700/9 = 77.
                                    winPercentage = (Integer.parseInt(leaderBoardList.get(i).getSuccess()) * 100) / Integer.parseInt(leaderBoardList.get(i).getBid_count());
                                }
                                // Only the first slot adds the "Win% " and "Won " labels; the
                                // second and third slots show bare values.
                                textViewFirstWonPercent.setText("Win% " + String.valueOf(winPercentage + "%"));
                            }
                            if(i==1){
                                Picasso.with(CustomLeaderBoardActivity.this).load(leaderBoardList.get(i).getUserProfilePic()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageViewSecondProfilePicture);
                                textViewSecondName.setText(leaderBoardList.get(i).getUserName());
                                textViewSecondPoints.setText(leaderBoardList.get(i).getUserPoint());
                                textViewSecondWon.setText(leaderBoardList.get(i).getSuccess() + "/" + leaderBoardList.get(i).getBid_count());
                                if(Integer.parseInt(leaderBoardList.get(i).getBid_count())==0){
                                    winPercentage = 0;
                                }else{
                                    winPercentage =(Integer.parseInt(leaderBoardList.get(i).getSuccess())*100)/Integer.parseInt(leaderBoardList.get(i).getBid_count());
                                }
                                textViewSecondWonPercentage.setText(String.valueOf(winPercentage + "%"));
                            }
                            if(i==2){
                                Picasso.with(CustomLeaderBoardActivity.this).load(leaderBoardList.get(i).getUserProfilePic()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageViewThirdProfilePicture);
                                textViewThirdName.setText(leaderBoardList.get(i).getUserName());
                                textViewThirdPoints.setText(leaderBoardList.get(i).getUserPoint());
                                textViewThirdWon.setText(leaderBoardList.get(i).getSuccess()+"/"+leaderBoardList.get(i).getBid_count());
                                if(Integer.parseInt(leaderBoardList.get(i).getBid_count())==0){
                                    winPercentage = 0;
                                }else{
                                    winPercentage =(Integer.parseInt(leaderBoardList.get(i).getSuccess())*100)/Integer.parseInt(leaderBoardList.get(i).getBid_count());
                                }
                                textViewThirdWonPercentage.setText(String.valueOf(winPercentage + "%"));
                            }

                        }
                        // The adapter gets the whole list, so the podium users appear again in the
                        // list view.
                        CustomLeagueLeaderboardAdapter customLeaderAdapter = new CustomLeagueLeaderboardAdapter(CustomLeaderBoardActivity.this,leaderBoardList);
                        lvLeaderBoard.setAdapter(customLeaderAdapter);
                    }else{
                        Toast.makeText(CustomLeaderBoardActivity.this, "No data found", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

}
