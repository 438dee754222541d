/*
 * Shows a teacher attendance summary for the stored session (total, present and absent) and a
 * button that opens StaffAttendanceDetails. onCreateView reads the session key from MyPrefs and
 * the base URL from AppController. It starts one LoadStaffJS task only when ConnectionDetector
 * reports a connection, and otherwise shows a toast. The task calls GetStaffAttendance in the
 * background, and onPostExecute strips the XML wrapper, parses the JSON array and fills the three
 * text views from its first object.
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

// TeacherAttendance
public class Tab_2_Activity extends Fragment {
    LinearLayout progressBarLayout;
    ProgressBar progressBarshow1;
    AppController global;
    String Weburl = null;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String Session=null;
    JsonParser jsonparser;
    JSONObject jobj ;
    TextView txtAbsent,txtTotalPresentStaff, txtTotalstaff;
    Button btnAttendanceDetailsStaff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_tab_2, container, false);

        SharedPreferences sp =  getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // A missing SessionKey leaves Session null, and concatenation then sends the text null as
        // the session value.
        Session = sp.getString("SessionKey", null);

        txtTotalPresentStaff=view.findViewById(R.id.txtTotalPresentStaff);
        txtAbsent=view.findViewById(R.id.txtAbsentStaff);
        txtTotalstaff=view.findViewById(R.id.txtTotalstaff);
        global = (AppController) getActivity().getApplicationContext();
        Weburl = global.get_WebserviceUrl();
        progressBarLayout = view.findViewById(R.id.progressBarLinLayout);
        progressBarshow1 = view.findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        btnAttendanceDetailsStaff=view.findViewById(R.id.btnAttendanceDetailsStaff);

        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        // Offline, nothing is fetched and the three counts keep whatever the layout shows.
        if (isInternetPresent) {
            new LoadStaffJS().execute("");
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "No Internet connection",Toast.LENGTH_LONG).show();
        }

        btnAttendanceDetailsStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-checked at tap time since the connection may have dropped after loading. The
                // details screen receives Branch set to Staff Attendance.
                if (isOnline()) {
                    Intent intent = new Intent(getActivity().getApplicationContext(),StaffAttendanceDetails.class);
                    intent.putExtra("Branch","Staff Attendance");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Returns true for an active network that is connected or still connecting, and false when
     * there is no active network at all.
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

    private class LoadStaffJS extends AsyncTask<String, String, String>
    {
        /**
         * Holds the raw response or the fixed fallback text. onPostExecute parses this field
         * instead of its argument, which carries the same value.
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
                // The session is appended unencoded. Example: with SessionKey abc, the URL ends in
                // Classes.asmx/GetStaffAttendance?session=abc.
                String url = Weburl + "Classes.asmx/GetStaffAttendance?session=" + Session;
                resultedData = jsonparser.getJSON(url);
            }
            catch (Exception e)
            {
                // This fallback text is not JSON, so parsing fails and the catch below shows the
                // request's error.
                requestError = e;
                // The fallback is fixed text and never null, so the replace calls always succeed
                // and it is the JSONArray constructor that throws.
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        @Override
        protected void onPreExecute()
        {
            // Only the bar is shown here; onPostExecute hides both the bar and its layout.
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String StaffData)
        {
            try
            {
                // Hidden before parsing so the progress views disappear on both success and
                // failure.
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // The XML declaration and both string tags each become a space, leaving the JSON
                // array with whitespace that JSONArray skips.
                String replaced = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String replaced1 = replaced.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String replaced2 = replaced1.replace("</string>", " ");

                JSONArray JsonArr = new JSONArray(replaced2);

                // Only the first object is read, using the keys TotalTeacher, PresentTeacher and
                // AbsentTeacher. An empty array or a missing key throws into the catch, and any
                // views set before the throw keep their new values.
                txtTotalstaff.setText(JsonArr.getJSONObject(0).getString("TotalTeacher"));
                txtTotalPresentStaff.setText(JsonArr.getJSONObject(0).getString("PresentTeacher"));
                txtAbsent.setText(JsonArr.getJSONObject(0).getString("AbsentTeacher"));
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
