package com.jalrovex.sandeep.shishuniketan43;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists each employee's attendance summary, one StaffDetails a row, titled with the Branch extra.
 */
public class StaffAttendanceDetails extends ManagementAttendanceDetails {

    @Override
    protected String serviceMethod() {
        return "GetStaffAttendanceDetails";
    }

    @Override
    protected ListAdapter buildAdapter(JSONArray JsonArr) throws JSONException {
        List<StaffDetails> staff = new ArrayList<StaffDetails>();
        for (int i = 0; i < JsonArr.length(); i++) {
            JSONObject employee = JsonArr.getJSONObject(i);
            staff.add(new StaffDetails(employee.getString("EmployeeName"), employee.getString("Total"),
                    employee.getString("Present"), employee.getString("HalfDayleave"),
                    employee.getString("FullDayleave"), employee.getString("Attendance")));
        }
        return new ArrayAdapter<StaffDetails>(this, R.layout.staff_details_row, staff) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.staff_details_row, parent, false);
                }
                StaffDetails details = getItem(position);
                ((TextView) itemView.findViewById(R.id.txtEmployeeName)).setText(details.getEmployeeName());
                ((TextView) itemView.findViewById(R.id.txtTotal)).setText("Total: " + details.getTotal());
                ((TextView) itemView.findViewById(R.id.txtPresent)).setText("Present: " + details.getPresent());
                ((TextView) itemView.findViewById(R.id.txtHalfDayleave)).setText("Half-day leave: " + details.getHalfDayleave());
                ((TextView) itemView.findViewById(R.id.txtFullDayleave)).setText("Full-day leave: " + details.getFullDayleave());
                ((TextView) itemView.findViewById(R.id.txtAttendance)).setText("Attendance: " + details.getAttendance());
                return itemView;
            }
        };
    }
}
