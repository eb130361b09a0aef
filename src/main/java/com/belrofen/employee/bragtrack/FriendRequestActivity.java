/*
 * Loads and shows the pending friend requests of the stored user. onCreate finds the list and
 * empty-message views, makes the PrefStore and then starts FetchRequestSenders. Its background
 * step posts the user_id, reads the whole answer and parses the data array into RequestSender
 * objects. onPostExecute, back on the UI thread, then either shows the empty message or fills the
 * list through a RequestSenderListAdapter.
 */
package com.belrofen.employee.bragtrack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.adapters.RequestSenderListAdapter;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.RequestSender;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the friend requests sent to the signed-in user, each with accept and reject actions.
 */
public class FriendRequestActivity extends ActionBarActivity {

    private ListView requestLV;
    private TextView noRequestTV;
    private PrefStore prefStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        setTitle("Friend Requests");
        // Has to be set before the task starts, because doInBackground reads user_id from it.
        prefStore = new PrefStore(this);
        requestLV = (ListView) findViewById(R.id.requestLV);
        noRequestTV = (TextView) findViewById(R.id.noRequestTV);
        new FetchRequestSenders().execute();
    }

    /**
     * Posts the user's id to showfriendrequests off the UI thread and shows the senders it
     * answers, or the empty message when there are none.
     */
    private class FetchRequestSenders extends AsyncTask<Void, Void, ArrayList<RequestSender>> {

        @Override
        protected ArrayList<RequestSender> doInBackground(Void... params) {
            ArrayList<RequestSender> list = new ArrayList<>();
            JSONObject jsonPost = new JSONObject();
            try {
                // With no stored user_id the value is null, and JSONObject.put with a null value
                // removes the key, so the body sent is then just {}.
                jsonPost.put("user_id", prefStore.getStringValue("user_id", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringBuilder sb = new StringBuilder();
            HttpResponse response = new JsonParser().makeRequest(Constants.FETCH_SENDER_REQUEST_API, jsonPost.toString());
            try {
                // Any exception while reading is caught below, so sb then holds only the lines
                // read so far, possibly none.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                String line;
                // Lines are joined with no separator; the JSON stays valid because raw newlines
                // can only sit between tokens, where they are whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("finalResult " + sb.toString());
            try {
                // An empty or unreadable body makes this throw, and the catch then returns the
                // list as it stands.
                JSONArray jsonArray = new JSONObject(sb.toString()).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonSender = jsonArray.getJSONObject(i);
                    RequestSender requestSender = new RequestSender();
                    // getString throws on a missing key, which ends the loop. For example, if the
                    // third entry lacks u_city, the first two senders are kept and the rest are
                    // dropped.
                    requestSender.setSenderID(jsonSender.getString("sender_id"));
                    requestSender.setName(jsonSender.getString("user_name"));
                    requestSender.setImageUrl(jsonSender.getString("profile_pic"));
                    requestSender.setRequestSenderLocation(jsonSender.getString("u_city"));
                    list.add(requestSender);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<RequestSender> list) {
            // An empty list covers both "no requests" and a request or parse that failed, so both
            // show the same message.
            if (list.size() == 0) {
                noRequestTV.setVisibility(View.VISIBLE);
                requestLV.setVisibility(View.GONE);
            } else {
                noRequestTV.setVisibility(View.GONE);
                requestLV.setVisibility(View.VISIBLE);
                requestLV.setAdapter(new RequestSenderListAdapter(FriendRequestActivity.this, list));
            }
        }
    }
}
