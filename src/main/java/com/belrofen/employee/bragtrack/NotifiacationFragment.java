/*
 * Lists stored notifications newest first and keeps the list current while the screen is in the
 * foreground. onCreateView reads every notification from NotificationDBAdapter, reverses them, and
 * gives the list to NotifiactionAdapter. Between onResume and onPause, a receiver for
 * "notification_action" reloads that same list object and asks the adapter to redraw.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrofen.employee.adapters.NotifiactionAdapter;
import com.belrofen.employee.adapters.NotificationDBAdapter;
import com.belrofen.employee.pojo.NotifiactionModel;
import com.belrofen.employee.util.LoadAnalytics;

import java.util.ArrayList;
import java.util.Collections;

public class NotifiacationFragment extends Fragment implements View.OnClickListener {
    /**
     * This one list object is shared by the adapter and the receiver.
     */
    ArrayList<NotifiactionModel> notificationList = new ArrayList<NotifiactionModel>();
    NotificationDBAdapter db;
    ListView lvNitifications;
    private Context context;
    /**
     * GcmIntentService sends notification_action after storing a push; while this screen shows,
     * the list is read again, newest first, into the list the adapter holds.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cleared and refilled in place rather than reassigned, so the object the
            // adapter received in onCreateView is the one that changes.
            notificationList.clear();
            notificationList.addAll(db.getAllNotifications());
            Collections.reverse(notificationList);
            ((BaseAdapter) lvNitifications.getAdapter()).notifyDataSetChanged();
        }
    };

    public NotifiacationFragment(Context context) {
        this.context = context;
    }

    public NotifiacationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later casts require the host to be MainActivity.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.notification_activity, container, false);

        lvNitifications = (ListView) rootView.findViewById(R.id.lvNitifications);
        ImageView slidingDrawerMenu = (ImageView) rootView.findViewById(R.id.slidingDrawerMenu);
        slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openOrCloseMainDrawer();
            }
        });
        // db is set here, before onResume registers the receiver that reads from it.
        db = NotificationDBAdapter.getNotificationDbAdapter(context);


        notificationList = db.getAllNotifications();
        // newest notifications first
        Collections.reverse(notificationList);
        NotifiactionAdapter adp = new NotifiactionAdapter(((MainActivity) context), notificationList, db);
        lvNitifications.setAdapter(adp);
        LoadAnalytics.load(getActivity(), "Notifications");
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so broadcasts only update the list while the
        // fragment is resumed.
        context.registerReceiver(notificationReceiver, new IntentFilter("notification_action"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws, so this depends on onResume
        // having run first.
        context.unregisterReceiver(notificationReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes action_skip by returning true and passes every other item to the superclass.
        return id == R.id.action_skip || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View arg0) {

    }

}
