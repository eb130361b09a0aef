/*
 * Signup entry screen that offers either an email signup or a Facebook login, and both need the
 * user's country first. The country comes from two places: a CountryActivity result handled in
 * onActivityResult, or a reverse-geocoded location fix received through onLocationChanged. Both
 * write the same field, so whichever arrives last is kept. Tapping the bottom layout or the
 * Facebook button without a country opens CountryActivity instead of going on. On a Facebook
 * login, the profile is fetched and passed with the country to FBLoginBG, while a separate batch
 * stores each friend as a Contact in UtillData.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

/**
 * Extends LocationClass so location fixes arrive through onLocationChanged, and implements
 * Handler.Callback so the Handler built in onCreate can target this activity and be passed to
 * FBLoginBG.
 */
public class SignupActivity  extends LocationClass implements Handler.Callback {

    private TextView tvHeading,tvMsg,tvFbAgreement;
    private Button btnFacebook;
    /**
     * Login widget created in code rather than inflated from the layout; it is triggered through
     * performClick from btnFacebook, and its registered callback receives the login result.
     */
    private LoginButton btn;
    /**
     * Carries activity results into the Facebook SDK; onActivityResult forwards every result to it
     * so the login callback below can fire.
     */
    CallbackManager callbackManager;
    LinearLayout bottom_layout;
    private Handler handler;
    /**
     * Country name shared by both signup paths; while it is null or empty, the click handlers open
     * CountryActivity instead of going on.
     */
    String country;
    private ImageView ivLogo;
    /**
     * Request code that marks CountryActivity results in onActivityResult, so other results, such
     * as the Facebook login's, never change the country.
     */
    private int REQUEST_COUNTRY = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        // The SDK is initialised before the LoginButton and CallbackManager below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        handler = new Handler(this);
        btn = new LoginButton(this);
        btn.setReadPermissions(Arrays.asList("public_profile, email, user_birthday,publish_actions", "user_education_history", "user_location", "user_photos",
                "user_hometown", "user_friends"));
        callbackManager = CallbackManager.Factory.create();
        // The push registration service starts only when Play services are usable;
        // checkPlayServices may also show a dialog or finish this activity.
        if(checkPlayServices())
        {
            startService(new Intent(this, MyCloudRegistrationService.class));
        }

        // On API 23 and above the country picker opens at once; on older versions the country must
        // come from a location fix or from a later tap.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Intent i = new Intent(SignupActivity.this, CountryActivity.class);
            startActivityForResult(i, REQUEST_COUNTRY);
        }

        // Views must be bound here before setAnimations reads them and before the click listeners
        // below are attached to them.
        initViews();
        setAnimations();
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A country of at least one character is sent as the "country" extra, the key
                // SignupWithEmailActivity reads back.
                if(country!=null && country.length()>=1){
                    Intent i=new Intent(SignupActivity.this,SignupWithEmailActivity.class);
                    i.putExtra("country",country);
                    startActivity(i);
                }else{
                    Intent i1 = new Intent(SignupActivity.this, CountryActivity.class);
                    startActivityForResult(i1, REQUEST_COUNTRY);
                }
            }
        });

        //Facebook.....
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any cached Facebook session is logged out first, so the login button starts a
                // fresh login.
                if (isLoggedIn()) {
                    LoginManager.getInstance().logOut();
                }
                if(country!=null && country.length()>=1){
                    // Triggers the code-built LoginButton; its result comes back through
                    // onActivityResult and callbackManager to the callback registered below.
                    btn.performClick();
                }else{
                    Intent i = new Intent(SignupActivity.this, CountryActivity.class);
                    startActivityForResult(i, REQUEST_COUNTRY);
                }

            }
        });

        btn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                // The profile callback runs FBLoginBG with first name, id, email and the current
                // country; email uses optString, so a missing email gives an empty string, while a
                // missing first_name or id throws into the catch and shows a toast.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject user, GraphResponse graphResponse) {


                                try {
                                    new FBLoginBG(SignupActivity.this,handler,user.getString("first_name"),user.getString("id"),user.optString("email"),"12345","android", country).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(SignupActivity.this, "Something went wrong,Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Fields asked of the Graph me request; only first_name, id and email are read in
                // the callback above.
                parameters.putString("fields", "id,name,email,gender, birthday,link,first_name,last_name,location,locale,education,hometown,work");
                request.setParameters(parameters);
                request.executeAsync();


                AccessToken accessToken1 = AccessToken.getCurrentAccessToken();
                // The friends request runs in its own batch alongside the profile request, so the
                // two replies may complete in either order.
                GraphRequestBatch batch = new GraphRequestBatch(
                        GraphRequest.newMyFriendsRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONArrayCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONArray jsonArray,
                                            GraphResponse response) {

                                        try {
                                            Contact fbDataObj;

                                            // Each friend becomes a Contact flagged as a Facebook
                                            // friend with status "friend" and an image URL built
                                            // from the friend's id; an entry without name or id
                                            // throws and ends the loop, and friends stored before
                                            // it stay stored.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                fbDataObj = new Contact();
                                                fbDataObj.setName(jsonArray.getJSONObject(i).getString("name"));
                                                fbDataObj.setImageUrl("https://graph.facebook.com/" + jsonArray.getJSONObject(i).getString("id") + "/picture?type=large");
                                                fbDataObj.setContactId(jsonArray.getJSONObject(i).getString("id"));
                                                fbDataObj.setFacebookFriend(true);
                                                fbDataObj.setFriend(true);
                                                fbDataObj.setRequestStatus("friend");
                                                UtillData.getInstance(getApplicationContext()).setContactFriendData(fbDataObj);

                                            }

                                        } catch (Exception e) {

                                            Log.e("", e.toString());
                                            Toast.makeText(SignupActivity.this, "Something went wrong,Please try again later", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }
                        ));
                // Nothing is done on batch completion; results are handled in the per-request
                // callback above.
                batch.addCallback(new GraphRequestBatch.Callback() {
                    @Override
                    public void onBatchCompleted(GraphRequestBatch graphRequests) {
                    }
                });
                batch.executeAsync();

                Bundle params = new Bundle();
                params.putString("fields", "id,name,link,picture");  // Fields.


            }


            @Override
            public void onCancel() {

                Toast.makeText(SignupActivity.this,"facebook login cancelled",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {

                Log.e("","facebook failure"+e.toString());
                Toast.makeText(SignupActivity.this,"facebook login errorr",Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Binds the views that setAnimations and the click listeners use; the message text is parsed
     * as HTML from a string resource.
     */
    private void initViews() {
        tvHeading= (TextView) findViewById(R.id.tvHeading);

        tvMsg= (TextView) findViewById(R.id.tvMsg);
        tvMsg.setText(Html.fromHtml(getResources().getString(R.string.login_screen_msg_text)));

        tvFbAgreement= (TextView) findViewById(R.id.tvFbAgreement);

        btnFacebook= (Button) findViewById(R.id.btnFacebook);

        bottom_layout=(LinearLayout)findViewById(R.id.bottom_layout);

        ivLogo= (ImageView) findViewById(R.id.ivLogo);
    }


    /**
     * Reveals six views one after another: view i starts after i * 400 ms, so the logo starts at 0
     * ms and the bottom layout at 5 * 400 = 2000 ms. The bottom layout slides up and the rest fade
     * in, and setFillAfter keeps each one in its end state.
     */
    private void setAnimations() {

        final View views[]={ivLogo,tvHeading,tvMsg,btnFacebook,tvFbAgreement,bottom_layout};

        final long delayBetweenAnimations=400;

        for (int i=0;i<views.length;i++){
            final View view=views[i];

            final int delay= (int) (i*delayBetweenAnimations);

            view.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(view.getId()==R.id.bottom_layout){
                        Animation slide_up_animation= AnimationUtils.loadAnimation(SignupActivity.this,R.anim.slide_up);
                        view.startAnimation(slide_up_animation);
                        view.setVisibility(View.VISIBLE);
                        slide_up_animation.setFillAfter(true);
                    }else{
                        Animation fade_animation= AnimationUtils.loadAnimation(SignupActivity.this,R.anim.fade_in);
                        view.startAnimation(fade_animation);
                        view.setVisibility(View.VISIBLE);
                        fade_animation.setFillAfter(true);
                    }

                }
            },delay);
        }

    }


    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * resolution dialog, any other error finishes the activity, and both cases return false.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * True when the Facebook SDK holds a current access token, meaning a previous login is still
     * cached.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }


    /**
     * Returning false leaves messages sent to the handler unconsumed; no message type is handled
     * here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }



    /**
     * Each fix overwrites country with the geocoded name, which can replace a value chosen in
     * CountryActivity; a failed lookup sets it back to null.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        country=(getCountry(latitude, longitude));
    }



    /**
     * Reverse-geocodes one coordinate with the device's default locale and returns the first
     * match's country name. It returns null when the lookup throws IOException or finds no
     * address.
     */
    private String getCountry(double latitude, double longitude) {


        Geocoder gc = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;
        try {
            /*
             * Return 1 address.
             */
            addresses = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // No address when the lookup failed or found nothing
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        String add = addresses.get(0).getAddressLine(0);
        // Get the locality or city
        String locality = addresses.get(0).getLocality();
        // Get the administrative district
        String adminArea = addresses.get(0).getAdminArea();
        // Get the country name
        String countryName = addresses.get(0).getCountryName();
        // Get the postal code
        String postalCode = addresses.get(0).getPostalCode();
        String featureName = addresses.get(0).getFeatureName();
        return countryName;
    }

    /**
     * Every result goes to callbackManager first so the Facebook login can complete. The country
     * is taken only from an OK result with REQUEST_COUNTRY, so a cancelled picker leaves it
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_COUNTRY){
            country = data.getStringExtra("country");
        }
    }

}
