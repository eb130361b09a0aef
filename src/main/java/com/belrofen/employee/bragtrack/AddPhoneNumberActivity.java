/*
 * Collects a phone number for a country chosen earlier and passes it on to CustomLeagueActivity.
 * The country code and country name arrive as intent extras, and the code is shown read-only next
 * to the number field. The Next button checks the number's length before forwarding all three
 * values. The action bar gets a custom title view and an up button that closes the screen.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.util.LoadAnalytics;

public class AddPhoneNumberActivity extends ActionBarActivity {

    private EditText phoneNumberET;
    private TextView countryCodeTV;
    /**
     * Only kept so it can be forwarded unchanged to the next screen.
     */
    private String countryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_number);

        addActionBar();
        initVars();

        LoadAnalytics.load(this, "Add Mobile Number");
    }


    private void addActionBar() {
        ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        // The built-in title is hidden and the custom view supplies the text "Phone Number"
        // instead.
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        final View v = LayoutInflater.from(this).inflate(R.layout.custom_title, null);
        ((TextView) v.findViewById(R.id.title)).setText("Phone Number");
        actionbar.setCustomView(v);
        actionbar.setDisplayHomeAsUpEnabled(true);	/*For back button on action bar*/

        //set action bar background color
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
    }

    private void initVars() {
        countryCodeTV = (TextView) findViewById(R.id.countryCodeTV);
        phoneNumberET = (EditText) findViewById(R.id.phoneNumberET);
        Button btnNext = (Button) findViewById(R.id.btnNext);

        // If an extra is absent, getStringExtra returns null, and the code field then shows
        // nothing.
        String countryCode = getIntent().getStringExtra("countryCode");
        countryName = getIntent().getStringExtra("country_name");

        countryCodeTV.setText(countryCode);

        phoneNumberET.setHintTextColor(getResources().getColor(R.color.white));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNextActivity();
            }

            private void callNextActivity() {
                // The prefix is read back from the TextView, so it is whatever the countryCode
                // extra held.
                String preFix = countryCodeTV.getText().toString();
                String phoneNumber = phoneNumberET.getText().toString();

                // Accepts 1 to 10 characters of any kind; for example, an empty field or an
                // 11-digit number gets the toast instead of moving on, while "12ab" passes.
                if (phoneNumber.length() > 0 && phoneNumber.length() <= 10) {
                    Intent callNextActivity = new Intent(AddPhoneNumberActivity.this, CustomLeagueActivity.class);
                    callNextActivity.putExtra("country_name", countryName);
                    callNextActivity.putExtra("mobileNumber", phoneNumber);
                    callNextActivity.putExtra("countryCode", preFix);
                    startActivity(callNextActivity);
                } else {
                    Toast.makeText(AddPhoneNumberActivity.this,
                            "Please insert phone number first", Toast.LENGTH_LONG).show();
                }
            }
        });

        phoneNumberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reapplies the white hint color whenever the field becomes empty, so the hint
                // shown on an empty field stays white.
                if (s.toString().length() <= 0) {
                    phoneNumberET.setHintTextColor(getResources().getColor(R.color.white));
                }

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and nothing else is done.
            return true;
        } else if (id == android.R.id.home) {
            /*
             * It works like pressing ACTION_BACK
             */
            finish();
        }

        // Reached after finish for the home button and for every other item, so the superclass
        // still handles those.
        return super.onOptionsItemSelected(item);
    }
}
