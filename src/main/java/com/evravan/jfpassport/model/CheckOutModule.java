/*
 * Holds one current visit as strings read from the server's JSON, plus an optional nested Visitor.
 * Every field is a plain getter/setter pair except the check-in date. setCheckin_date reformats
 * that date as it is stored, so getCheckin_date returns display text rather than the raw server
 * value.
 */
package com.evravan.jfpassport.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckOutModule {
    private String id;
    private String cDetails_id;
    private String visitors_id;
    private String purpose_master_id;
    private String employee_master_id;
    private String location_id;
    private String log_from;
    /**
     * After setCheckin_date this holds the reformatted display text, or an empty string when
     * parsing failed; it never holds the raw input.
     */
    private String checkin_date;
    private String purpose_detail;

    /**
     * CheckOutListRepository fills this only when a row carries visitor_details, so it can be null
     * and readers must check it.
     */
    private Visitor visitor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getcDetails_id() {
        return cDetails_id;
    }

    public void setcDetails_id(String cDetails_id) {
        this.cDetails_id = cDetails_id;
    }

    public String getVisitors_id() {
        return visitors_id;
    }

    public void setVisitors_id(String visitors_id) {
        this.visitors_id = visitors_id;
    }

    public String getPurpose_master_id() {
        return purpose_master_id;
    }

    public void setPurpose_master_id(String purpose_master_id) {
        this.purpose_master_id = purpose_master_id;
    }

    public String getEmployee_master_id() {
        return employee_master_id;
    }

    public void setEmployee_master_id(String employee_master_id) {
        this.employee_master_id = employee_master_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getLog_from() {
        return log_from;
    }

    public void setLog_from(String log_from) {
        this.log_from = log_from;
    }

    public String getCheckin_date() {
        return checkin_date;
    }

    /**
     * Parses the input with the first pattern and stores it rendered with the second. A value in
     * yyyy-MM-d HH:mm:ss form comes out day-first, with an abbreviated month name and 12-hour time
     * with an AM/PM marker. Both formatters use the default locale and time zone, so the time is
     * not shifted. The month text follows the device language.
     */
    public void setCheckin_date(String checkin_date) {

        String inputPattern = "yyyy-MM-d HH:mm:ss";
        String outputPattern = "dd MMM yyyy hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        try {
            Date date = inputFormat.parse(checkin_date);
            this.checkin_date = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the field is set empty instead of keeping the unformatted text,
            // so getters return a blank date.
            this.checkin_date = "";
        }
    }

    public String getPurpose_detail() {
        return purpose_detail;
    }

    public void setPurpose_detail(String purpose_detail) {
        this.purpose_detail = purpose_detail;
    }

    public Visitor getVisitor() {
        return visitor;
    }

    public void setVisitor(Visitor visitor) {
        this.visitor = visitor;
    }
}
