/*
 * Shows a staff directory filtered by department. A spinner offers All and six department names,
 * and each load fetches the employee list for the selected entry from the app's web service and
 * shows it as rows with a call button. onCreateView starts a first load for the spinner's initial
 * entry, and the Submit button reloads for the current selection. Each load is a
 * LoadStaffDetailsJS task whose background step stores the response in the StaffData field. Its
 * onPostExecute then strips the XML wrapper, parses the JSON array into myStaffData and binds a
 * MyListAdapter over that same list. The fields WebserviceUrl, StaffData and myStaffData are
 * shared by the fragment and its task, so the URL must be set and the list cleared before each
 * execute.
 */
package com.jalrovex.sandeep.shishuniketan43;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffDirectory extends Fragment {
    Spinner SpinnerType;
    Button btnSubmit;
    String WebserviceUrl;
    String Type;
    LinearLayout progressBarLayout;
    ProgressBar progressBarshow1;
    ListView list;
    AppController global;
    String Weburl = null;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String Session=null;
    JsonParser jsonparser;
    JSONObject jobj ;
    String StaffData = null;
    /**
     * The one list shared by populateStaffList, which appends rows to it, and MyListAdapter, which
     * wraps this same instance and reads it by position in getView.
     */
    private List<StaffDirectoryClass> myStaffData = new ArrayList<StaffDirectoryClass>();
    /**
     * Spinner entries in display order; the first one added, All, is what the first load requests.
     */
    List categories = new ArrayList();
    String ReportType = null;
    /**
     * The latest load. A new submit cancels it, so only the newest response reaches the list.
     */
    AsyncTask<String, String, String> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_staff_directory, container, false);

        SharedPreferences sp =  getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        Session = sp.getString("SessionKey", null);

        Intent intent = getActivity().getIntent();
        Bundle Bd = intent.getExtras();

        progressBarLayout = view.findViewById(R.id.progressBarLinLayout);
        progressBarshow1 = view.findViewById(R.id.progressBar);
        list = view.findViewById(R.id.listView2);
        // Tints the indeterminate drawable with ARGB 0xFF0066FF in MULTIPLY mode; the bar then
        // stays hidden until a task's onPreExecute shows it.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        progressBarshow1.setVisibility(View.INVISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        SpinnerType = view.findViewById(R.id.SpinerDuration);
        categories.add("All");
        categories.add("ACADEMICS");
        categories.add("ACCOUNTS");
        categories.add("OPERATIONS");
        categories.add("SANITATION");
        categories.add("SECURITY");
        categories.add("TRANSPORT");
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        SpinnerType.setAdapter(dataAdapter);
        global = (AppController) getActivity().getApplicationContext();
        Weburl=global.get_WebserviceUrl();

        final ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
        jsonparser = new JsonParser();
        jobj = new JSONObject();

        // Before any user choice the spinner selects its first item, so this reads All and the
        // first request is for Department=All. The value goes into the query unencoded, which
        // works because every entry is a single word of letters. Example: with ACCOUNTS selected
        // the URL is the base URL followed by Classes.asmx/GetAllEmployees?Department=ACCOUNTS.
        Type = SpinnerType.getSelectedItem().toString();
        WebserviceUrl=Weburl+"Classes.asmx/GetAllEmployees?Department="+Type;
        // Cleared before loading because populateStaffList only appends.
        myStaffData.clear();
        // This first load runs without the connectivity check that Submit makes; if getJSON
        // throws, the fallback text fails to parse and the user sees a toast.
        loadTask = new LoadStaffDetailsJS().execute("");

        //invoked button Submit
        btnSubmit=view.findViewById(R.id.button8);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every tap.
                if(cd.isConnectingToInternet()) {
                    // Detaching the adapter first keeps the list view from drawing rows out of
                    // myStaffData while that list is cleared and refilled.
                    list.setAdapter(null);
                    Type = SpinnerType.getSelectedItem().toString();
                    WebserviceUrl=Weburl+"Classes.asmx/GetAllEmployees?Department="+Type;
                    // cancel(true) also interrupts the running background fetch, and AsyncTask
                    // calls onCancelled instead of onPostExecute for a cancelled task, so the old
                    // response is never parsed into the list.
                    loadTask.cancel(true);
                    myStaffData.clear();
                    loadTask = new LoadStaffDetailsJS().execute("");
                } else {
                    // An offline tap leaves the current list and URL untouched and only shows this
                    // toast.
                    Toast.makeText(getActivity().getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }//end method oncreate

    private class LoadStaffDetailsJS extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            try {
                // WebserviceUrl is read when the task runs, so it uses the value set just before
                // execute. The response goes into the shared StaffData field, which
                // populateStaffList parses, and is also returned.
                StaffData = jsonparser.getJSON(WebserviceUrl);
            }
            catch (Exception e)
            {
                // On failure this text becomes the body. It is not JSON, so parsing in
                // populateStaffList fails and its catch shows a toast.
                StaffData="There's an error, that's all I know right now.. :(";
            }
            return StaffData;
        }
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the fetch starts, showing the progress overlay that
            // onPostExecute hides again.
            progressBarLayout.setVisibility(View.VISIBLE);
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String StaffData)
        {
            // The progress views are hidden first so they disappear even if binding throws. Any
            // exception in this block is swallowed and leaves the list as it was.
            try {
                //------------------code for Progress dialog------------------------
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                //-----------------------------------------------------------
                populateStaffList();
                // The adapter wraps myStaffData directly, so it shows whatever populateStaffList
                // added, including a partial list.
                populateListView();
            }
            catch(Exception ex)
            {
            }
        }

        /**
         * Turns the service response into rows. The JSON array arrives inside an XML string
         * element, so the XML declaration, the namespaced start tag and the end tag are each
         * replaced by a space, leaving JSON with surrounding whitespace that JSONArray skips.
         * Example: a declaration, then the start tag, then
         * [{"Name":"A","Department":"ACCOUNTS","Phone":"5"}], then the end tag gives one entry
         * with those three values.
         */
        private void populateStaffList() {
            try {
                String replaced = StaffData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String replaced1 = replaced.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String replaced2 = replaced1.replace("</string>", " ");
                JSONArray JsonArr = new JSONArray(replaced2);
                // An empty array adds nothing, so the list shows no rows and no toast appears.
                int count = JsonArr.length();

                for (int i = 0; i < count; i++) {
                    // Each object must have Name, Department and Phone. getString throws on a
                    // missing key, which ends the loop at that index while the rows before it stay
                    // in myStaffData.
                    myStaffData.add(new StaffDirectoryClass(JsonArr.getJSONObject(i).getString("Name")
                            , JsonArr.getJSONObject(i).getString("Department")
                            , JsonArr.getJSONObject(i).getString("Phone")
                            ));
                }
            } catch (Exception e) {
                // Every failure here shows this same message, including a body that is not JSON,
                // such as the fallback text from doInBackground.
                Toast.makeText(getActivity().getApplicationContext(), "No Internet connection",
                        Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            //build adapter
            ArrayAdapter<StaffDirectoryClass> adapter = new MyListAdapter();
            // A new adapter is set on every load, replacing the null adapter that Submit left on
            // the list.
            list.setAdapter(adapter);
        }

        private class MyListAdapter extends ArrayAdapter<StaffDirectoryClass> {
            public MyListAdapter() {
                // myStaffData itself is passed in, so the adapter's count follows that list's
                // size.
                super(getActivity().getApplicationContext(), R.layout.staffdirectoryview, myStaffData);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //make sure have a view to work with (may have been given a null one)
                View itemView = convertView;
                // A recycled row still holds the previous entry's text, button visibility and
                // listener, so every one of them is reset below for this position.
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.staffdirectoryview, parent, false);
                }
                //find the staff member to work with
                StaffDirectoryClass currentStaff = myStaffData.get(position);

                TextView nameText = itemView.findViewById(R.id.txtName);
                nameText.setText(currentStaff.getName());

                TextView departmentText = itemView.findViewById(R.id.txtDepartment);
                departmentText.setText(currentStaff.getDepartment());

                TextView phoneText = itemView.findViewById(R.id.txtPhoneNo);
                // The phone value is rendered as HTML, so any markup in it is shown formatted
                // rather than as literal text.
                phoneText.setText(Html.fromHtml(currentStaff.getPhoneNo()));

                // The name must be non-empty, since substring(0, 1) takes its first character. For
                // a name starting with K, the heading shows K.
                String initial = currentStaff.getName().substring(0, 1);
                TextView headingText = itemView.findViewById(R.id.txtUpdateHeading);
                headingText.setText(initial);

                Button button = itemView.findViewById(R.id.btncall);
                final String Phone = currentStaff.getPhoneNo();
                // Both branches set visibility because a recycled row may still carry a button
                // hidden for an earlier entry. An empty phone hides the button.
                if(Phone.equals("")) {
                    button.setVisibility(View.GONE);
                }
                else {
                    button.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on every bind and captures this row's Phone, so a
                // recycled row never dials the number of the entry it showed before.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + Phone ));

                                // ACTION_CALL needs the CALL_PHONE runtime permission. Without it,
                                // this tap only requests the permission with request code 1 and
                                // places no call.
                                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                                        Manifest.permission.CALL_PHONE)
                                        == PackageManager.PERMISSION_GRANTED
                                        ) {
                                    startActivity(intent);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            1);
                                }
                            }
                        }
                );
                return itemView;
            }
        }
    }
}
