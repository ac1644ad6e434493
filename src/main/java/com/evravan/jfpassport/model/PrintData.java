/*
 * Read-only record of eight strings, all set once in the constructor and exposed only through
 * getters; it has no setters.
 */
package com.evravan.jfpassport.model;

public class PrintData {
    private String company_name;
    private String location;
    private String visitor_id;
    private String visitor_name;
    private String visitor_company;
    private String purpose;
    private String meeting_whom;
    private String visitor_log_id;

    /**
     * The argument order differs from the field order: visitor_log_id comes first, ahead of
     * company_name. Every argument is a String, so a swapped pair still compiles and only shows up
     * in the printed output.
     */
    public PrintData(String visitor_log_id, String company_name, String location, String visitor_id, String visitor_name, String visitor_company, String purpose, String meeting_whom) {
        this.visitor_log_id = visitor_log_id;
        this.company_name = company_name;
        this.location = location;
        this.visitor_id = visitor_id;
        this.visitor_name = visitor_name;
        this.visitor_company = visitor_company;
        this.purpose = purpose;
        this.meeting_whom = meeting_whom;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getLocation() {
        return location;
    }

    public String getVisitor_id() {
        return visitor_id;
    }

    public String getVisitor_name() {
        return visitor_name;
    }

    public String getVisitor_company() {
        return visitor_company;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getMeeting_whom() {
        return meeting_whom;
    }

    public String getVisitor_log_id() {
        return visitor_log_id;
    }
}
