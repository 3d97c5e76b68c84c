/*
 * Holds six text fields of one identity record with plain getters and setters; nothing here
 * parses, validates or formats them.
 */
package com.dravevo.android.financemanager.util;

/**
 * Fields read from an Aadhar QR code; all kept as the text found.
 */
public class AadharDetails {

    /**
     * uid is a String, so its exact characters, including any leading zeros, survive.
     */
    private String uid;
    private String name;
    private String gender;
    /**
     * yob and dob are stored independently; setting one neither fills in nor checks the other, so
     * either can be null while the other is set.
     */
    private String yob;
    private String address;
    private String dob;

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getYob() {
        return yob;
    }
    public void setYob(String yob) {
        this.yob = yob;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getDob() {
        return dob;
    }
    public void setDob(String dob) {
        this.dob = dob;
    }
}
