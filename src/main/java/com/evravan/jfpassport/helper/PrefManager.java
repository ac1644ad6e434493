/*
 * Wraps one SharedPreferences file, opened in private mode, that holds the signed-in user's
 * session, the default location, the unlock PIN and device settings such as printer and camera
 * choices. Every accessor reopens the file from the given Context and stores it in the pref field
 * before reading or writing, so an instance keeps no other state and can be created per call.
 * Login data is written in one batch together with the logged-in flag and read back either as a
 * map or by single key. clearSession wipes every key in the file, not just the session ones.
 */
package com.evravan.jfpassport.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager {
    /**
     * These public keys double as the keys of the map returned by getLoginData, so callers look up
     * fields with these constants.
     */
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String EMAIL_ID = "email_id";
    public static final String MOBILE_NO = "mobile_no";
    public static final String FULL_NAME = "full_name";
    public static final String USER_ID = "user_id";
    public static final String COMPANY_CODE = "company_code";
    public static final String LOCATION_ID = "location_id";
    public static final String COMPANY_NAME = "company_name";
    public static final String LOCATION_NAME = "location_name";
    public static final String BUCKET_NAME = "bucket_name";
    public static final String POOL_ID = "identity_pool_id";
    public static final String CLIENT_LOGO_URL = "logo_url";
    public static final String CLIENT_BG_COLOR = "bg_color";
    /**
     * The private keys are only reachable through the dedicated getters and setters below.
     */
    private static final String PIN = "pin";
    private static final String PREF_NAME = "JF_PASSPORT";
    private static final String DELIVERY_CAMERA_FACING = "delivery_camera_facing";
    private static final String QR_CODE_CAM = "qr_code_cam";
    private static final String PHOTO_CODE_CAM = "photo_code_cam";
    private static final String PRINTER_MODEL = "printer_model";
    private static final String PRINTER_IP = "printer_ip";
    private static final String PRINTER_CONSTANT = "printer_constant";
    private static final String PRINT_BADGE = "print_badge";
    /**
     * Holds the preferences last opened by any accessor; it stays null until one of them runs.
     */
    private SharedPreferences pref;
    /**
     * The file is readable only by this app.
     */
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Returns null on a new instance, since only the other methods assign pref.
     */
    public SharedPreferences getSp() {
        return pref;
    }

    public String getPin(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(PIN, "0000");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following getPin on any instance sees the new PIN.
     */
    public void setPin(Context cxt, String pin) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        pref.edit().putString(PIN, pin).apply();
    }

    public void setLoginData(Context cxt, String userID, String mobileNo, String emailID, String fullName,
                             String companyCode, String companyName, String BucketName, String IdentityPoolID,
                             String logoUrl, String bgColor) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_ID, userID);
        editor.putString(MOBILE_NO, mobileNo);
        editor.putString(EMAIL_ID, emailID);
        editor.putString(FULL_NAME, fullName);
        editor.putString(COMPANY_CODE, companyCode);
        editor.putString(COMPANY_NAME, companyName);
        editor.putString(BUCKET_NAME, BucketName);
        editor.putString(POOL_ID, IdentityPoolID);
        editor.putString(CLIENT_LOGO_URL, logoUrl);
        editor.putString(CLIENT_BG_COLOR, bgColor);
        // The flag is set in the same editor as the user fields, so isLoggedIn turns true only
        // together with them once apply runs.
        editor.putBoolean(IS_LOGGED_IN, true);
        editor.apply();
    }

    public void setDefaultLocation(Context cxt, String locationID, String locationName) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOCATION_ID, locationID);
        editor.putString(LOCATION_NAME, locationName);
        // commit() writes synchronously and its boolean result is ignored, unlike the apply()
        // calls elsewhere in this class.
        editor.commit();
    }

    /**
     * Fields that were never stored come back as defaults: USER_ID as "-1", the background colour
     * as rgb(40,40,40) and the rest as empty strings. The location fields appear here even though
     * setLoginData does not write them; they come from setDefaultLocation.
     */
    public HashMap<String, String> getLoginData(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        HashMap<String, String> lData = new HashMap<>();
        lData.put(USER_ID, pref.getString(USER_ID, "-1"));
        lData.put(MOBILE_NO, pref.getString(MOBILE_NO, ""));
        lData.put(EMAIL_ID, pref.getString(EMAIL_ID, ""));
        lData.put(FULL_NAME, pref.getString(FULL_NAME, ""));
        lData.put(COMPANY_CODE, pref.getString(COMPANY_CODE, ""));
        lData.put(COMPANY_NAME, pref.getString(COMPANY_NAME, ""));
        lData.put(LOCATION_ID, pref.getString(LOCATION_ID, ""));
        lData.put(LOCATION_NAME, pref.getString(LOCATION_NAME, ""));
        lData.put(BUCKET_NAME, pref.getString(BUCKET_NAME, ""));
        lData.put(POOL_ID, pref.getString(POOL_ID, ""));
        lData.put(CLIENT_LOGO_URL, pref.getString(CLIENT_LOGO_URL, ""));
        lData.put(CLIENT_BG_COLOR, pref.getString(CLIENT_BG_COLOR, "rgb(40,40,40)"));
        return lData;
    }

    /**
     * Builds the same map as the one-argument overload, then picks one entry. A name that is not
     * one of its twelve keys, such as the PIN key, yields an empty string rather than null.
     */
    public String getLoginData(Context cxt, String fieldName) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        HashMap<String, String> lData = new HashMap<>();
        lData.put(USER_ID, pref.getString(USER_ID, "-1"));
        lData.put(MOBILE_NO, pref.getString(MOBILE_NO, ""));
        lData.put(EMAIL_ID, pref.getString(EMAIL_ID, ""));
        lData.put(FULL_NAME, pref.getString(FULL_NAME, ""));
        lData.put(COMPANY_CODE, pref.getString(COMPANY_CODE, ""));
        lData.put(COMPANY_NAME, pref.getString(COMPANY_NAME, ""));
        lData.put(LOCATION_ID, pref.getString(LOCATION_ID, ""));
        lData.put(LOCATION_NAME, pref.getString(LOCATION_NAME, ""));
        lData.put(BUCKET_NAME, pref.getString(BUCKET_NAME, ""));
        lData.put(POOL_ID, pref.getString(POOL_ID, ""));
        lData.put(CLIENT_LOGO_URL, pref.getString(CLIENT_LOGO_URL, ""));
        lData.put(CLIENT_BG_COLOR, pref.getString(CLIENT_BG_COLOR, "rgb(40,40,40)"));
        if (lData.containsKey(fieldName)) {
            return lData.get(fieldName);
        } else {
            return "";
        }
    }

    public boolean isLoggedIn(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    /**
     * clear() removes every key in the file, including the PIN, printer and camera settings, not
     * only the login fields.
     */
    public void clearSession(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        pref.edit().clear().apply();
        // A second editor then writes the flag explicitly as false; both applies are queued in
        // order, so the false flag is kept after the clear.
        pref.edit().putBoolean(IS_LOGGED_IN, false).apply();
    }

    public void savePrinter(Context cxt, String printerModel, String printerIP, int printerConstant) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PRINTER_MODEL, printerModel);
        editor.putString(PRINTER_IP, printerIP);
        editor.putInt(PRINTER_CONSTANT, printerConstant);
        editor.apply();
    }

    /**
     * Stores blank values instead of removing the keys, so after this call getPrinterIp returns
     * the stored empty string, not its fallback. The constant of 1 matches getPrinterConstant's
     * default.
     */
    public void RemovePrinter(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PRINTER_MODEL, "");
        editor.putString(PRINTER_IP, "");
        editor.putInt(PRINTER_CONSTANT, 1);
        editor.apply();
    }

    public String getPrinterModel(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(PRINTER_MODEL, "");
    }

    public String getPrinterIp(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(PRINTER_IP, "TCP:192.168.1.1");
    }

    public int getPrinterConstant(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getInt(PRINTER_CONSTANT, 1);
    }

    public void setPhotoCamera(Context cxt, String devName) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PHOTO_CODE_CAM, devName);
        editor.apply();
    }

    /**
     * Defaults to "Front" until setPhotoCamera stores a value; the name is stored as given,
     * without checking.
     */
    public String getPhotoCamera(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(PHOTO_CODE_CAM, "Front");
    }

    public void setQrCodeCamera(Context cxt, String devName) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(QR_CODE_CAM, devName);
        editor.apply();
    }

    /**
     * Defaults to "Back", unlike the photo and delivery cameras.
     */
    public String getQrCodeCamera(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(QR_CODE_CAM, "Back");
    }

    public void setPrintBadge(Context cxt, String status) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PRINT_BADGE, status);
        editor.apply();
    }

    /**
     * The status is stored as a free string and defaults to "Yes".
     */
    public String getPrintBadge(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(PRINT_BADGE, "Yes");
    }

    public void setDeliveryCamera(Context cxt, String devName) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DELIVERY_CAMERA_FACING, devName);
        editor.apply();
    }

    public String getDeliveryCamera(Context cxt) {
        pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getString(DELIVERY_CAMERA_FACING, "Front");
    }

}
