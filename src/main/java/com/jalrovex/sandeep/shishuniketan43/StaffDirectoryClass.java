/*
 * Holds one directory entry (name, department and phone) as strings set once in the constructor.
 * StaffDirectory fills it from each JSON object and reads it back to fill a row.
 */
package com.jalrovex.sandeep.shishuniketan43;

public class StaffDirectoryClass {
    private String Name;
    private String Department;
    private String PhoneNo;
    public StaffDirectoryClass(String name, String department, String phoneNo) {
        Name = name;
        Department = department;
        PhoneNo=phoneNo;
    }
    public String getName() {
        return Name;
    }
    public String getDepartment() {
        return Department;
    }
    public String getPhoneNo() {
        return PhoneNo;
    }
}
