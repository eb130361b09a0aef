/*
 * Shows the members handed over in the member_list extra. onCreate casts the serialized ArrayList
 * and passes it straight to a MemberListAdapter; nothing is fetched or stored here.
 */
package com.belrofen.employee.bragtrack;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.belrofen.employee.adapters.MemberListAdapter;
import com.belrofen.employee.pojo.MemberInfo;

import java.util.ArrayList;

/**
 * Lists the members of a custom league, handed over by DetailViewActivity in the member_list extra.
 */
public class MemberListActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        setTitle("Members");
        @SuppressWarnings("unchecked")
        ArrayList<MemberInfo> memberList = (ArrayList<MemberInfo>) getIntent().getSerializableExtra("member_list");
        ListView memberListLV = (ListView) findViewById(R.id.memberListLV);
        memberListLV.setAdapter(new MemberListAdapter(this, memberList));
    }
}
