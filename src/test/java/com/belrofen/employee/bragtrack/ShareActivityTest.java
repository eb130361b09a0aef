/*
 * Opens MainActivity on My Brags (rec_frag 2) as user 901 and finds a lost row and a won row by
 * their result text. Only the won row shows its share area. Two taps on the won row's flip image
 * open ShareActivity, which fills its views from the ResultDetails passed as "game_info". Its post
 * button hands a photo to ShareApi, toasts and finishes. ShareApi.shared() is read before and
 * after the post to spot the new share.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.pojo.ResultDetails;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhotoContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a won result: My Brags' flip image, then the share screen's Post. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void theSecondTapOnAWonResultsFlipImageOpensShareWhosePostSharesThePicture() {
        signedInAs("901", "Rahul");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rec_frag", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> main.findViewById(R.id.resulsLV) != null
                && ((ListView) main.findViewById(R.id.resulsLV)).getChildCount() > 0);
        ListView results = (ListView) main.findViewById(R.id.resulsLV);
        // The share area is GONE on a lost result, so only won results can be shared.
        assertEquals(View.GONE, row(results, "YOU LOST").findViewById(R.id.relativeLayoutShare).getVisibility());
        View won = row(results, "YOU WON");
        assertEquals(View.VISIBLE, won.findViewById(R.id.relativeLayoutShare).getVisibility());

        won.findViewById(R.id.flip_imageview).performClick();
        // The first tap starts nothing. Only the second opens the share screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        won.findViewById(R.id.flip_imageview).performClick();
        ShareActivity share = AppHarness.next(main);
        // The extra is the tapped row's ResultDetails. The team short name and tournament name on
        // screen must match it.
        ResultDetails result = (ResultDetails) share.getIntent().getSerializableExtra("game_info");
        assertEquals(result.getMyTeamShortName(), ((TextView) share.findViewById(R.id.teamOneTV)).getText().toString());
        assertEquals(result.getTournamentName(), ((TextView) share.findViewById(R.id.tvMatchName)).getText().toString());

        // The count is taken before the click, so the new share is found at that index even when
        // earlier shares are still in the list.
        int shared = ShareApi.shared().size();
        share.findViewById(R.id.postOnFbIV).performClick();
        assertEquals(shared + 1, ShareApi.shared().size());
        // The shared content must be a photo content whose first photo carries a bitmap.
        assertNotNull(((SharePhotoContent) ShareApi.shared().get(shared)).getPhotos().get(0).getBitmap());
        assertEquals("Shared Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    /** The first shown row whose result reads text. */
    private static View row(ListView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is missed and the
        // search ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.resultTV)).getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no shown row reads " + text);
    }
}
