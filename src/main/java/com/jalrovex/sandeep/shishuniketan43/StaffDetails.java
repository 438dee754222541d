/*
 * Holds one employee's attendance summary (name, total, present, half-day leave, full-day leave
 * and attendance) as six strings set once by the constructor and read through getters. No field
 * has a setter and nothing is parsed or checked, so every count stays exactly the text it was
 * given.
 */
package com.jalrovex.sandeep.shishuniketan43;

public class StaffDetails {
    private String EmployeeName;
    private String Total;
    private String Present;
    private String HalfDayleave;
    private String FullDayleave;
    private String Attendance;

    public StaffDetails(String employeeName, String total, String present, String halfDayleave, String fullDayleave, String attendance) {
        EmployeeName = employeeName;
        Total = total;
        Present = present;
        HalfDayleave = halfDayleave;
        FullDayleave = fullDayleave;
        Attendance = attendance;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getTotal() {
        return Total;
    }

    public String getPresent() {
        return Present;
    }

    public String getHalfDayleave() {
        return HalfDayleave;
    }

    public String getFullDayleave() {
        return FullDayleave;
    }

    public String getAttendance() {
        return Attendance;
    }
}
