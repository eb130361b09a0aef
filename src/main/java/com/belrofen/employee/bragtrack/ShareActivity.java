/*
 * Shows a finished match's details from a ResultDetails extra and posts a picture of that screen
 * to Facebook. initView fills the views and wires the buttons. Pressing post hides the button,
 * renders the content layout to a bitmap through loadCacheFromView, and shares that bitmap with
 * ShareApi before closing. loadCacheFromView paints a banner and three lines of text over the top
 * eighth, placing them with measurements from getTextHeight and getTextWidth.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.ResultDetails;
import com.belrofen.employee.util.TimeParse;

public class ShareActivity extends Activity {


    /**
     * Optional icon URL for the game type; the left ball icon is loaded from it only when it is
     * present.
     */
    private String imageGameUrl;
    private Button postOnFbIV;
    private RelativeLayout drawingCacheRL;
    private ImageLoader imageLoader;
    ImageView slidingDrawerMenu;
    TextView textViewTime;
    private ResultDetails resultDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imageLoader = new ImageLoader(this);
        imageGameUrl = getIntent().getStringExtra("imageGameTypeUrl");
        // initView reads this object with no null check, so the caller must send "game_info".
        resultDetail=(ResultDetails)getIntent().getSerializableExtra("game_info");
        initView();

    }

    private void initView() {
        drawingCacheRL = (RelativeLayout) findViewById(R.id.content);
        slidingDrawerMenu = (ImageView) findViewById(R.id.slidingDrawerMenu);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        TextView matchPlaceTV = (TextView) findViewById(R.id.matchPlaceTV);
        postOnFbIV = (Button) findViewById(R.id.postOnFbIV);
        TextView matchDateTV = (TextView) findViewById(R.id.matchDateTV);
        TextView teamOneTV = (TextView) findViewById(R.id.teamOneTV);
        TextView teamTwoTV = (TextView) findViewById(R.id.teamTwoTV);
        ImageView turnamentIconIV = (ImageView) findViewById(R.id.turnamentIconIV);
        ImageView leftTeamIconIV = (ImageView) findViewById(R.id.leftTeamIconIV);
        ImageView rightTeamIconIV = (ImageView) findViewById(R.id.rightTeamIconIV);
        ImageView rightBallIconIV = (ImageView) findViewById(R.id.RightBallIconIV);
        ImageView leftBallIconIV = (ImageView) findViewById(R.id.leftBallIconIV);
        TextView tvMatchName = (TextView) findViewById(R.id.tvMatchName);

        imageLoader.DisplaySquareImage(resultDetail.getTournamentIcon(), turnamentIconIV, null, false);
        imageLoader.DisplaySquareImage(resultDetail.getFriendTeamImageUrl(), rightTeamIconIV, null, false);
        imageLoader.DisplaySquareImage(resultDetail.getMyTeamImageUrl(), leftTeamIconIV, null, false);
        matchDateTV.setText(TimeParse.timeParse(resultDetail.getStartDate()));
        teamOneTV.setText(resultDetail.getMyTeamShortName());
        teamTwoTV.setText(resultDetail.getFriendTeamShortName());
        tvMatchName.setText(resultDetail.getTournamentName());
        matchPlaceTV.setText(resultDetail.getHostingCountry());
        // The left ball icon is made visible even when no game-type URL was given, in which case
        // it keeps whatever image the layout gives it.
        leftBallIconIV.setVisibility(View.VISIBLE);
        if (imageGameUrl != null) {
            imageLoader.DisplayCircleImage(imageGameUrl, leftBallIconIV, null, false);
        }

        postOnFbIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Hidden before the capture so the button does not appear in the shared picture; it
            // stays hidden because the activity finishes right after.
            postOnFbIV.setVisibility(View.INVISIBLE);
            Bitmap bitmapCache = loadCacheFromView(drawingCacheRL, resultDetail.getMyTeamShortName());
            SharePhoto photo = new SharePhoto.Builder()
            .setBitmap(bitmapCache)
            .build();
            // No callback is passed, so the toast below is shown and the activity is closed right
            // after the call, whatever the outcome of the share.
            ShareApi.share(new SharePhotoContent.Builder()
            .addPhoto(photo).build(), null);
            Toast.makeText(ShareActivity.this, "Shared Successfully", Toast.LENGTH_SHORT).show();
            ShareActivity.this.finish();

            }
        });
        slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareActivity.this.finish();
            }
        });
    }

    /**
     * Captures rootView and overlays the share banner, with text in 25px black. A null team short
     * name gives the draw message; otherwise the upper-cased name is announced as the winner.
     */
    public Bitmap loadCacheFromView(View rootView, String teamShortName) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(25f);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap lLogoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.banner_top);
        String middleText = "You think you know Football?";
        String lastText = "Let's find out on BragTrack";
        String whatToShare;
        if (teamShortName != null) {
            whatToShare = teamShortName.toUpperCase() + " has won this fixture , because I said so!";
        } else {
            whatToShare = " It's a DRAW, because I said so!";
        }
        // The drawing cache must be enabled and built so that getDrawingCache returns the view's
        // current pixels.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();

        Bitmap bm = rootView.getDrawingCache();
        // Drawing goes onto a new mutable ARGB_8888 bitmap of the same size, so the view's cache
        // bitmap is only read.
        Bitmap b = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

        // Copy of the view with the banner drawn over its top eighth
        Canvas c = new Canvas(b);
        c.drawBitmap(bm, 0, 0, null);
        Rect srcRect = new Rect(0, 0, lLogoBitmap.getWidth(), lLogoBitmap.getHeight());
        // The banner is stretched to the full width and one eighth of the height; for an 800x1600
        // view that is 800x200.
        Rect dstRect = new Rect(0, 0, bm.getWidth(), bm.getHeight() / 8);
        c.drawBitmap(lLogoBitmap, srcRect, dstRect, null);

        // Wraps the message to the banner width, with each line centred.
        StaticLayout sl = new StaticLayout(whatToShare, paint, dstRect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 1, false);
        int lineCount = sl.getLineCount();
        // Top offset for the message. With a 200px banner, 200 / 3 is 66 in integer division, and
        // a 20px text height gives (66 - 20) / 2 = 23.
        float initialHeight = (dstRect.height() / 3 - getTextHeight(whatToShare, paint)) / 2f;

        // save and restore keep the translation from shifting the two drawText calls that follow.
        c.save();
        c.translate(dstRect.left, initialHeight);
        sl.draw(c);
        c.restore();

        // Each line is centred by half the spare width. In the example above the baselines sit at
        // 66 + 23 = 89 and 200 * 2 / 3 = 133.
        c.drawText(middleText, (dstRect.width() - getTextWidth(middleText, paint)) / 2f, dstRect.height() / 3 + initialHeight, paint);
        c.drawText(lastText, (dstRect.width() - getTextWidth(lastText, paint)) / 2f, dstRect.height() * 2 / 3, paint);

        return b;
    }

    /**
     * Height of the tight glyph bounds of text, not the font's full line height.
     */
    private float getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Width of the tight glyph bounds, which can differ slightly from the advance width used when
     * the text is drawn.
     */
    private float getTextWidth(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; other items go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
