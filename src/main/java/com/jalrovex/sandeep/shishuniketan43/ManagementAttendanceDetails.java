package com.jalrovex.sandeep.shishuniketan43;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists today's present and absent counts of each class section, titled with the Branch extra.
 * StaffAttendanceDetails loads and lists its rows the same way.
 */
public class ManagementAttendanceDetails extends Activity {
    public static final String MyPREFERENCES = "MyPrefs" ;
    String Session=null;
    String Weburl = null;
    JsonParser jsonparser;
    ProgressBar progressBarshow1;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        setTitle(getIntent().getStringExtra("Branch"));

        Session = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("SessionKey", null);
        Weburl = ((AppController) getApplicationContext()).get_WebserviceUrl();
        progressBarshow1 = findViewById(R.id.progressBar);
        list = findViewById(R.id.listView);
        jsonparser = new JsonParser();
        new LoadDetailsJS().execute(Weburl + "Classes.asmx/" + serviceMethod() + "?session=" + Session);
    }

    /** The web service method whose answer this screen lists. */
    protected String serviceMethod() {
        return "GetSectionAttendance";
    }

    /** Builds the list's rows from the parsed answer. */
    protected ListAdapter buildAdapter(JSONArray JsonArr) throws JSONException {
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < JsonArr.length(); i++) {
            JSONObject section = JsonArr.getJSONObject(i);
            sections.add(section.getString("Section") + "    Present: " + section.getString("Present")
                    + "    Absent: " + section.getString("Absent"));
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sections);
    }

    private class LoadDetailsJS extends AsyncTask<String, String, String>
    {
        /**
         * The request's failure, if any. Its message is shown instead of the parser's.
         */
        Exception requestError = null;
        @Override
        protected String doInBackground(String... args)
        {
            try
            {
                return jsonparser.getJSON(args[0]);
            }
            catch (Exception e)
            {
                // Not JSON, so the parse in onPostExecute fails and shows the request's error.
                requestError = e;
                return e.getMessage();
            }
        }
        @Override
        protected void onPreExecute()
        {
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String resultedData)
        {
            try
            {
                progressBarshow1.setVisibility(View.GONE);
                String replaced = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String replaced1 = replaced.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String replaced2 = replaced1.replace("</string>", " ");
                list.setAdapter(buildAdapter(new JSONArray(replaced2)));
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), (requestError != null ? requestError : e).getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
