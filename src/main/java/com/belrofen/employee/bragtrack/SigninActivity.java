/*
 * Runs the sign-in screen. The logo, heading and buttons fade in one after another and the bottom
 * layout slides up. When Google Play services is available, the cloud registration service is
 * started. The user can then sign in by email or with Facebook. Facebook sign-in needs a country,
 * which comes either from geocoding the location updates delivered through LocationClass or from
 * CountryActivity. Only once a country is known does the visible Facebook button click the
 * LoginButton built in code. On a successful login, a Graph "me" request feeds profile fields into
 * FBLoginBG, and a friends request stores each friend as a Contact in UtillData.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.UtillData;
import com.belrofen.employee.pushnotification.MyCloudRegistrationService;
import com.belrofen.employee.util.LocationClass;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninActivity extends LocationClass implements Handler.Callback {

    private ImageView ivLogo;
    private TextView tvHeading;
    private Button btnFacebook, btnEmail;
    /**
     * Created in onCreate; onActivityResult forwards every result to it so the SDK can finish the
     * login flow started by btn.
     */
    CallbackManager callbackManager;
    /**
     * Built in code rather than taken from the layout; the visible btnFacebook starts it through
     * performClick.
     */
    private LoginButton btn;
    /**
     * Uses this activity as its callback, so its messages reach handleMessage; it is passed to
     * FBLoginBG.
     */
    private Handler handler;
    LinearLayout bottom_layout;
    /**
     * Null until set by a location fix or by CountryActivity; each new value replaces the last.
     */
    String country;
    /**
     * Request code 22 is matched in onActivityResult to pick up the country chosen in
     * CountryActivity.
     */
    private int REQUEST_COUNTRY = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        // The SDK is initialised before the LoginButton and CallbackManager below are created.
        // initViews must run before setAnimations, because setAnimations reads the view fields it
        // fills.
        FacebookSdk.sdkInitialize(getApplicationContext());
        initViews();
        setAnimations();

        handler = new Handler(this);
        btn = new LoginButton(SigninActivity.this);


        btn.setReadPermissions(Arrays.asList(
                "public_profile, email, user_birthday,publish_actions","user_education_history","user_location"
                ,"user_photos", "user_hometown", "user_friends"));

        callbackManager = CallbackManager.Factory.create();

        // start service
        if (checkPlayServices()) {
            Intent cloudIntent = new Intent(this, MyCloudRegistrationService.class);
            startService(cloudIntent);
        }

        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SigninActivity.this, MessageActivity.class);
                startActivity(i);
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SigninActivity.this, SignInWithEmailActivity.class);
                startActivity(i);
            }
        });

        btn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken=loginResult.getAccessToken();
                // Runs when the "me" request completes. first_name and id use getString, which
                // throws when they are missing, so the catch shows a toast. email uses optString,
                // which gives "" when absent. country is read at that moment.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                try {
                                    FBLoginBG fbLoginTask = new FBLoginBG(SigninActivity.this,handler,object.getString("first_name"),object.getString("id"),object.optString("email"),"12345","android",country);
                                    fbLoginTask.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(SigninActivity.this, "Something went wrong,Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                // Limits the profile fields Graph returns; the callback above needs first_name, id
                // and email from this list.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday,link,first_name,last_name,location,locale,education,hometown,work");

                request.setParameters(parameters);
                request.executeAsync();
                // to get facebook friends data  and profile pic of each friend

                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

                // Each friend becomes a Contact with a large-picture URL built from its id. A
                // failing entry ends the loop, but friends stored before it stay in UtillData.
                GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(
                        loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray jsonArray,
                                GraphResponse response1) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Contact facebookFriendData = new Contact();
                                    facebookFriendData.setName(jsonArray.getJSONObject(i).getString("name"));
                                    facebookFriendData.setImageUrl("https://graph.facebook.com/" + jsonArray.getJSONObject(i).getString("id") + "/picture?type=large");
                                    facebookFriendData.setContactId(jsonArray.getJSONObject(i).getString("id"));
                                    facebookFriendData.setFacebookFriend(true);
                                    facebookFriendData.setFriend(true);
                                    facebookFriendData.setRequestStatus("friend");
                                    UtillData.getInstance(getApplicationContext()).setContactFriendData(facebookFriendData);

                                }

                            } catch (Exception e) {
                                Log.e("", e.toString());
                                Toast.makeText(SigninActivity.this, "Something went wrong,Please try again later", Toast.LENGTH_SHORT).show();
                            }

                        }
                }
                );

                // The friends batch and the "me" request run separately, so the two callbacks can
                // finish in either order.
                GraphRequestBatch batch = new GraphRequestBatch(friendRequest);
                batch.addCallback(new GraphRequestBatch.Callback() {

                    @Override
                    public void onBatchCompleted(GraphRequestBatch graphRequests) {

                    }

                });
                batch.executeAsync();

                Bundle params = new Bundle();
                params.putString("fields", "id,name,link,picture");
            }

            @Override
            public void onCancel() {
                Toast.makeText(SigninActivity.this, "cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("","facebook failure"+e.toString());
                Toast.makeText(SigninActivity.this, "error"+e.toString(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and any
     * other error finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SigninActivity.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, SigninActivity.this, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Based only on the cached current access token, so it gives no answer on whether that token
     * is still valid on the server.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private void initViews() {
        tvHeading = (TextView) findViewById(R.id.tvHeading);
        btnFacebook = (Button) findViewById(R.id.btnFacebook);
        btnEmail = (Button) findViewById(R.id.btnEmail);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any existing Facebook session is logged out first, so each tap starts a fresh
                // login through btn.
                if(isLoggedIn()) {

                    LoginManager.getInstance().logOut();

                }
                // without a known country, ask the user to pick one first
                if(country != null && country.length()>=1){
                        btn.performClick();
                    }else {
                        // The chosen country is saved in onActivityResult, which does not start
                        // the login itself, so the user must tap Facebook again.
                        startActivityForResult(new Intent(SigninActivity.this,CountryActivity.class),REQUEST_COUNTRY);
                    }

            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        country = getCountry(location.getLatitude(), location.getLongitude());

    }

    /**
     * Asks Geocoder for at most one address and returns its country name. It returns null on an
     * IOException or when no address is found, and getCountryName itself may also return null.
     */
    private String getCountry(double lattitude, double longitude) {
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(lattitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        String addressLine = addresses.get(0).getAddressLine(0);
        String locality = addresses.get(0).getLocality();
        String state = addresses.get(0).getAdminArea();
        String country = addresses.get(0).getCountryName();
        String postalCode = addresses.get(0).getPostalCode();
        String knownName = addresses.get(0).getFeatureName();

        return country;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded for every request code, including REQUEST_COUNTRY, so Facebook login results
        // are never missed.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from CountryActivity sets the country; a cancelled pick leaves the
        // previous value in place.
        if(resultCode==RESULT_OK && requestCode==REQUEST_COUNTRY){
               country=data.getStringExtra("country");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    /**
     * Animations are staggered by i * 400 ms: logo 0, heading 400, Facebook 800, email 1200 and
     * bottom layout 1600 ms. Only the bottom layout slides up; the others fade in. setFillAfter
     * keeps each view in its final animated state.
     */
    private void setAnimations() {
        final View[] views = new View[]{ivLogo, tvHeading, btnFacebook, btnEmail, bottom_layout};
        long animDelay = 400;
        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            long delay = i * animDelay;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.getId() == R.id.bottom_layout) {
                        Animation animSlideUp = AnimationUtils.loadAnimation(
                                SigninActivity.this, R.anim.slide_up);

                        view.startAnimation(animSlideUp);
                        view.setVisibility(View.VISIBLE);
                        animSlideUp.setFillAfter(true);
                    } else {
                        Animation animFadeIn = AnimationUtils.loadAnimation(
                                SigninActivity.this, R.anim.fade_in);

                        view.startAnimation(animFadeIn);
                        view.setVisibility(View.VISIBLE);
                        animFadeIn.setFillAfter(true);
                    }

                }
            }, delay);
        }
    }
}
