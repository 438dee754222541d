package com.jalrovex.sandeep.shishuniketan43;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubs.SchoolService;

/**
 * The app's jobs from its start, MainActivity, against the stand-in service on the setting's port
 * with the data shipped in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer service;

    @Before
    public void startService() throws Exception {
        service = SchoolService.start(8080, Path.of("stubs"));
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    private static View tab(MainActivity activity, int index, String tag) {
        activity.mTabHost.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ListView loadedList(View parent, int id) throws InterruptedException {
        ListView list = parent.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowTexts(ListView list, int... ids) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            for (int id : ids) {
                rows.append(text(row, id)).append('|');
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void startShowsThreeTabsWithTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowTabHost tabs = shadowOf(activity.mTabHost);
        assertEquals("Students", shadowOf(tabs.getSpecByTag("Students")).getIndicatorLabel());
        assertEquals("Staff", shadowOf(tabs.getSpecByTag("Staff")).getIndicatorLabel());
        assertEquals("Staff Directory", shadowOf(tabs.getSpecByTag("StaffDirectory")).getIndicatorLabel());
        assertNotNull(tab(activity, 0, "Students").findViewById(R.id.btnAttendanceDetails));
        assertNotNull(tab(activity, 1, "Staff").findViewById(R.id.btnAttendanceDetailsStaff));
        Spinner departments = tab(activity, 2, "StaffDirectory").findViewById(R.id.SpinerDuration);
        assertEquals(7, departments.getCount());
        assertEquals("All", departments.getSelectedItem());
    }

    @Test
    public void offlineTabsToastAndOpenNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());

        tab(activity, 0, "Students").findViewById(R.id.btnAttendanceDetails).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        tab(activity, 1, "Staff");
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());

        tab(activity, 2, "StaffDirectory").findViewById(R.id.button8).performClick();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutServiceEachTabToastsItsError() throws Exception {
        service.stop(0);
        service = null;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View students = tab(activity, 0, "Students");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("", text(students, R.id.txtStudents));

        ShadowToast.reset();
        View staff = tab(activity, 1, "Staff");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("", text(staff, R.id.txtTotalstaff));

        ShadowToast.reset();
        tab(activity, 2, "StaffDirectory");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());

        // The user leaves before the two tabs' loads fail: no toast and no crash.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        tab(left.get(), 1, "Staff");
        left.pause().stop().destroy();
        ShadowToast.reset();
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentsTabShowsTodaysCounts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View students = tab(activity, 0, "Students");
        waitFor(() -> text(students, R.id.txtAttendancePending).length() > 0);
        assertEquals("7", text(students, R.id.txtStudents));
        assertEquals("3", text(students, R.id.txtTotalPresent));
        assertEquals("2", text(students, R.id.txtTotalAbsent));
        assertEquals("1 Classes", text(students, R.id.txtAttendancePending));
    }

    /**
     * Taps a tab's details button, checks the screen and Branch that it asks for, starts that
     * screen with that intent, checks its title and returns its loaded list.
     */
    private static ListView openDetails(int index, String tag, int button, Class<? extends Activity> screen,
            String branch) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tab(activity, index, tag).findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(branch, intent.getStringExtra("Branch"));

        Activity details = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(branch, details.getTitle().toString());
        return loadedList(details.getWindow().getDecorView(), R.id.listView);
    }

    @Test
    public void studentDetailsListEachSection() throws Exception {
        ListView list = openDetails(0, "Students", R.id.btnAttendanceDetails, ManagementAttendanceDetails.class, "Attendance");
        assertEquals("I-A    Present: 2    Absent: 1|\nII-B    Present: 1    Absent: 1|\nIII-A    Present: 0    Absent: 0|\n",
                rowTexts(list, android.R.id.text1));
    }

    @Test
    public void staffTabShowsTodaysTotals() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View staff = tab(activity, 1, "Staff");
        waitFor(() -> text(staff, R.id.txtAbsentStaff).length() > 0);
        assertEquals("4", text(staff, R.id.txtTotalstaff));
        assertEquals("2", text(staff, R.id.txtTotalPresentStaff));
        assertEquals("2", text(staff, R.id.txtAbsentStaff));
    }

    @Test
    public void staffDetailsListEachEmployeesFigures() throws Exception {
        ListView list = openDetails(1, "Staff", R.id.btnAttendanceDetailsStaff, StaffAttendanceDetails.class, "Staff Attendance");
        String rows = rowTexts(list, R.id.txtEmployeeName,
                R.id.txtTotal, R.id.txtPresent, R.id.txtHalfDayleave, R.id.txtFullDayleave, R.id.txtAttendance);
        assertEquals(4, rows.split("\n").length);
        assertTrue(rows, rows.startsWith("Meera Sharma|Total: 5|Present: 4|Half-day leave: 1|Full-day leave: 0|Attendance: 90%|\n"));
    }

    @Test
    public void directoryListsAllThenOneDepartment() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View directory = tab(activity, 2, "StaffDirectory");
        ListView list = loadedList(directory, R.id.listView2);
        assertEquals(4, list.getAdapter().getCount());
        View noPhone = list.getAdapter().getView(3, null, list);
        assertEquals("G|Gopal Singh|TRANSPORT||", rowTexts(list, R.id.txtUpdateHeading, R.id.txtName,
                R.id.txtDepartment, R.id.txtPhoneNo).split("\n")[3]);
        assertEquals(View.GONE, noPhone.findViewById(R.id.btncall).getVisibility());

        // A second tap before the first one's load ends: only the latest department, once.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        directory.findViewById(R.id.button8).performClick();
        ((Spinner) directory.findViewById(R.id.SpinerDuration)).setSelection(1);
        directory.findViewById(R.id.button8).performClick();
        loads.forEach(Runnable::run);
        assertEquals("M|Meera Sharma|ACADEMICS|9876500001|\nR|Ravi Kumar|ACADEMICS|9876500002|\n",
                rowTexts(loadedList(directory, R.id.listView2), R.id.txtUpdateHeading, R.id.txtName,
                        R.id.txtDepartment, R.id.txtPhoneNo));
    }

    @Test
    public void callButtonAsksForPermissionThenCalls() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(tab(activity, 2, "StaffDirectory"), R.id.listView2);
        Button call = list.getAdapter().getView(0, null, list).findViewById(R.id.btncall);
        ShadowActivity shadow = shadowOf(activity);

        call.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode & 0xffff);
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:9876500001", intent.getDataString());
    }
}
