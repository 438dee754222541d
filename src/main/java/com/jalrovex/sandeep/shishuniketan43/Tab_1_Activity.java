/*
 * Shows a management summary of student attendance for the stored session: active students,
 * present, absent, and the number of classes whose attendance is still unmarked. It also has a
 * button that opens ManagementAttendanceDetails. onCreateView reads the session key from the
 * MyPrefs preferences and the service base URL from AppController. It then starts one
 * LoadManagementJS task, but only if ConnectionDetector reports a connection. The task fetches the
 * summary in the background, and onPostExecute strips the XML wrapper, parses the JSON array and
 * fills the four text views from its first object.
 */
package com.jalrovex.sandeep.shishuniketan43;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_1_Activity extends Fragment {
    LinearLayout progressBarLayout;
    ProgressBar progressBarshow1;
    AppController global;
    String Weburl = null;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String Session=null;
    JsonParser jsonparser;
    JSONObject jobj ;
    TextView txttotalStudents,txtPresent,txtAbsent,txtAttendancePending;
    Button btnAttendanceDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_tab_1, container, false);

        SharedPreferences sp =  getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // If no SessionKey is stored, Session stays null and string concatenation puts the text
        // null into the request's session parameter.
        Session = sp.getString("SessionKey", null);

        txttotalStudents=view.findViewById(R.id.txtStudents);
        txtPresent=view.findViewById(R.id.txtTotalPresent);
        txtAbsent=view.findViewById(R.id.txtTotalAbsent);
        txtAttendancePending=view.findViewById(R.id.txtAttendancePending);
        global = (AppController) getActivity().getApplicationContext();
        Weburl = global.get_WebserviceUrl();
        progressBarLayout = view.findViewById(R.id.progressBarLinLayout);
        progressBarshow1 = view.findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        btnAttendanceDetails=view.findViewById(R.id.btnAttendanceDetails);

        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        // With no connection nothing is fetched, so the four views keep whatever the layout shows,
        // and only the toast appears.
        if (isInternetPresent) {
            new LoadManagementJS().execute("");
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "No Internet connection",Toast.LENGTH_LONG).show();
        }

        btnAttendanceDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again at tap time because it may have changed since the
                // screen loaded. The details screen receives Branch set to Attendance.
                if (isOnline()) {
                    Intent intent = new Intent(getActivity().getApplicationContext(),ManagementAttendanceDetails.class);
                    intent.putExtra("Branch","Attendance");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Returns true when an active network exists and is connected or still connecting, so a link
     * that is not fully up already counts as online. No active network gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        else {
            return false;
        }
    }

    private class LoadManagementJS extends AsyncTask<String, String, String>
    {

        /**
         * Holds the raw response or, after a failure, the exception message. onPostExecute parses
         * this field rather than its argument, which carries the same string.
         */
        String resultedData = null;
        /**
         * The request's failure, if any. Its message is shown instead of the parser's.
         */
        Exception requestError = null;
        @Override
        protected String doInBackground(String... args)
        {
            try
            {
                // The session key is appended without URL encoding. Example: with SessionKey abc,
                // the URL ends in Classes.asmx/GetAttendanceForManagementAPP?session=abc.
                String url = Weburl + "Classes.asmx/GetAttendanceForManagementAPP?session=" + Session;

                resultedData = jsonparser.getJSON(url);
            }
            catch (Exception e)
            {
                // On failure the exception message becomes the body. It won't parse as JSON, so
                // the catch in onPostExecute shows the request's error.
                requestError = e;
                // getMessage may return null. In that case the replace call in onPostExecute
                // throws NullPointerException, and that also ends in the same catch.
                resultedData=e.getMessage();
            }
            return resultedData;
        }
        @Override
        protected void onPreExecute()
        {
            // Only the bar is shown here, while onPostExecute hides both the bar and its
            // surrounding layout.
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String StaffData)
        {
            try
            {
                // Progress views are hidden before parsing so they disappear whether or not the
                // response parses.
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // The XML declaration and the two string tags are each replaced by a space,
                // leaving just the JSON array with whitespace that JSONArray ignores.
                String replaced = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String replaced1 = replaced.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String replaced2 = replaced1.replace("</string>", " ");

                JSONArray JsonArr = new JSONArray(replaced2);

                // Only the first object is read. An empty array makes getJSONObject(0) throw, and
                // a missing key makes getString throw. The views are filled in order, so a missing
                // later key leaves the earlier views already updated.
                txttotalStudents.setText(JsonArr.getJSONObject(0).getString("ActiveStudent1"));
                txtPresent.setText(JsonArr.getJSONObject(0).getString("PresentStudent"));
                txtAbsent.setText(JsonArr.getJSONObject(0).getString("AbsentStudent"));
                // Example: an UnMarkedSection1 of 3 shows as 3 Classes.
                txtAttendancePending.setText(JsonArr.getJSONObject(0).getString("UnMarkedSection1") + " Classes");
            }
            catch (Exception e)
            {
                // The fragment has no activity once the user has left the screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), (requestError != null ? requestError : e).getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
