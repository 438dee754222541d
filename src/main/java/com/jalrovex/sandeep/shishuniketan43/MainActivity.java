package com.jalrovex.sandeep.shishuniketan43;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

/**
 * The start: three tabs, student attendance, staff attendance and the staff directory.
 */
public class MainActivity extends FragmentActivity {
    FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab host builds its own tab row and content frame.
        mTabHost = new FragmentTabHost(this);
        setContentView(mTabHost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("Students").setIndicator("Students"), Tab_1_Activity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Staff").setIndicator("Staff"), Tab_2_Activity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("StaffDirectory").setIndicator("Staff Directory"), StaffDirectory.class, null);
    }
}
