/*
 * Shared helpers for the screens: the loader dialog, name casing, the client's brand colour, the
 * blurred backgrounds, the searchable list dialog, phone number checks and printer models.
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.printer.Printer;
import com.evravan.jfpassport.model.PrinterModels;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableListDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static Common instance;

    /**
     * getPrinterConstant checks these in list order, so the first name that prefixes a printer's
     * upper-cased name wins.
     */
    private final List<PrinterModels> printerModels = Arrays.asList(
            new PrinterModels("TM-M30", Printer.TM_M30),
            new PrinterModels("TM-T20", Printer.TM_T20),
            new PrinterModels("TM-T82", Printer.TM_T82),
            new PrinterModels("TM-L90", Printer.TM_L90));

    public static Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    /**
     * Shows a dialog that cannot be cancelled, with a spinner beside the message, because a
     * LinearLayout is horizontal by default. The padding values are raw pixels. Back and outside
     * taps do not close it, so the caller keeps the returned dialog for hideLoader.
     */
    public AlertDialog showLoader(Activity act, String message) {
        LinearLayout layout = new LinearLayout(act);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(act));
        TextView text = new TextView(act);
        text.setText(message);
        text.setPadding(32, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(act).setView(layout).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    public void hideLoader(AlertDialog dialog) {
        // Does nothing for null or an already closed dialog, so it is harmless to call on every
        // exit path.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** "ACME INDUSTRIES ltd" gives "Acme Industries Ltd". */
    public String toCamelCase(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        // Trimming first keeps leading spaces from giving an empty first word, and splitting on
        // runs of whitespace collapses inner gaps to one space. Blank input yields an empty
        // string.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // Locale.ROOT keeps the result the same whatever the device's locale. For "ltd" this
            // appends "L" and then "td".
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /** The stored bg_color "rgb(r,g,b)"; rgb(40,40,40) when none is stored or it cannot be read. */
    public int getRgbColor(Context ctx) {
        String stored = new PrefManager().getLoginData(ctx, PrefManager.CLIENT_BG_COLOR);
        // The whole string must match, with optional spaces around each number: "rgb(21, 101,
        // 192)" gives Color.rgb(21, 101, 192), and any other shape falls back to the grey below.
        Matcher m = Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(stored);
        if (!m.matches()) return Color.rgb(40, 40, 40);
        return Color.rgb(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    public void blurBg(Activity act, BlurView blurView) {
        // Blurs whatever lies under blurView, sampling the activity's content root at radius 20.
        ViewGroup root = act.findViewById(android.R.id.content);
        blurView.setupWith(root).setBlurRadius(20f);
    }

    public void openSearchableListDialog(Activity act, String title, ArrayList<?> items, boolean cancelable, SearchableListDialog.SearchableItem listener) {
        // The dialog is added under the tag "TAG", and act must be an AppCompatActivity for the
        // fragment manager cast to work.
        SearchableListDialog dialog = SearchableListDialog.newInstance(items, "list", false, cancelable);
        dialog.setTitle(title);
        dialog.setOnSearchableItemClickListener(listener);
        dialog.show(((AppCompatActivity) act).getSupportFragmentManager(), "TAG");
    }

    public boolean isValidTelephoneNumber(String countryNameCode, String number) {
        // Null or blank input is rejected before parsing, and a number the phone library cannot
        // parse for the region code also gives false.
        if (number == null || number.trim().isEmpty()) return false;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(number, countryNameCode));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** The series constant of the model that a discovered printer's name starts with. */
    public int getPrinterConstant(Activity act, String printerName) {
        // For "tm-t82_1" the upper-cased name starts with "TM-T82", so TM_T82 is returned; a null
        // name never matches.
        for (PrinterModels model : printerModels) {
            if (printerName != null && printerName.toUpperCase(Locale.ROOT).startsWith(model.getModelName())) {
                return model.getModelConstant();
            }
        }
        // Used for a null name or a model that no entry matches.
        return Printer.TM_T20;
    }

    public void fa_app_open(Activity act) {
        // Analytics is an outside service, not built in here; the event goes to the log.
        Logger.d("fa_app_open", act.getClass().getSimpleName());
    }
}
