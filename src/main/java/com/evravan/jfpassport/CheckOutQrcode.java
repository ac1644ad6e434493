/*
 * Scans QR codes with the camera and offers to check out the visitor each code describes. Decoding
 * runs continuously, and each new text is parsed as JSON for the visitor log id, name, company and
 * purpose. A confirm dialog then opens unless one is already showing. Confirming sends the
 * check-out through CheckoutViewModel, with a loader shown until the result arrives; the list
 * button opens the CheckOut screen instead. The camera follows the activity, resuming in onResume
 * and pausing in onPause.
 */
package com.evravan.jfpassport;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.viewModel.CheckoutViewModel;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutQrcode extends AppCompatActivity {

    private BarcodeCallback callback;
    private DecoratedBarcodeView barcodeView;
    private PrefManager pref;
    private CheckoutViewModel checkoutViewModel;
    private ImageButton back_btn,list_btn;
    /**
     * Text of the last accepted code. The same code seen in later frames is ignored, so holding
     * one badge in view gives one dialog; it counts again only after a different code is scanned.
     */
    private String lastText;
    private BeepManager beepManager;
    /**
     * Set when the dialog opens and cleared by its dismiss listener; while it is set, new codes
     * still beep and update the status text but open no dialog.
     */
    private boolean checkoutDialogOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Null and repeated text are dropped before any beep or status change.
                if(result.getText() == null ||  result.getText().equals(lastText)) {
                    return;
                }

                // Updated even while a dialog is open, so a code scanned then stays ignored after
                // the dialog closes until some other code is seen.
                lastText = result.getText();
                barcodeView.setStatusText(result.getText());
                beepManager.playBeepSoundAndVibrate();
                if(!checkoutDialogOpen){
                    try {
                        // The text must be a JSON object holding all four keys; non-JSON text or
                        // any missing key throws JSONException and shows "Invalid Qr code" instead
                        // of a dialog.
                        JSONObject jsonObject = new JSONObject(result.getText());
                        String visitor_log_id = jsonObject.getString("visitor_log_id");
                        String visitor_name = jsonObject.getString("visitor_name");
                        String visitor_company = jsonObject.getString("visitor_company");
                        String purpose = jsonObject.getString("purpose");
                        // The code carries no check-in date, so the dialog shows an empty date.
                        String check_in_date = "";
                        openCheckOutDialog(visitor_log_id,visitor_name,visitor_company,purpose,check_in_date);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CheckOutQrcode.this, "Invalid Qr code", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };

        pref = new PrefManager();
        barcodeView = findViewById(R.id.qr_scanner);
        // Restricting the decoder to QR codes means other barcode types never reach the callback.
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        checkoutViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication()).create(CheckoutViewModel.class);

        // Any other setting keeps the scanner's default camera.
        if (pref.getQrCodeCamera(this).equalsIgnoreCase("Front")) {

            CameraSettings settings = new CameraSettings();
            // camera id 1 is the front-facing camera
            settings.setRequestedCameraId(1);

            barcodeView.getBarcodeView().setCameraSettings(settings);

        }

        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);

        // The scanner opens the camera in onResume, which follows the answer to this request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list_btn = findViewById(R.id.list_btn);
        list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkOutListIntent = new Intent(CheckOutQrcode.this,CheckOut.class);
                // Tells CheckOut it was opened from the scanner.
                checkOutListIntent.putExtra("from","qrCode");
                startActivity(checkOutListIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Fills the confirm dialog straight from the scanned values; unlike CheckOut, nothing is
     * looked up in master lists.
     */
    public void openCheckOutDialog(String visitor_log_id, String visitor_name, String visitor_company, String purpose, String check_in_date){
        // Set before the dialog is shown, so a code decoded in the meantime cannot open a second
        // dialog.
        checkoutDialogOpen = true;
        View view = getLayoutInflater().inflate(R.layout.check_out_dialog,null);

        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setView(view).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        tv_msg.setText("Are you sure you want to Check out '"+visitor_name+"' ?");

        TextView tv_company_name = view.findViewById(R.id.tv_company_name);
        tv_company_name.setText(visitor_company);

        TextView tv_purpose_name = view.findViewById(R.id.tv_purpose_name);
        tv_purpose_name.setText(purpose);

        TextView tv_check_in_date = view.findViewById(R.id.tv_check_in_date);
        tv_check_in_date.setText(check_in_date);

        ImageButton close_btn =  view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_logout = view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes at once and its dismiss listener clears
                // checkoutDialogOpen, so a new scan can open another dialog while this check-out
                // is still running.
                dialog.dismiss();
                // This loader shadows the confirm dialog variable; the observer below closes the
                // loader.
                AlertDialog dialog = Common.getInstance().showLoader(CheckOutQrcode.this,"Checking-out");
                checkoutViewModel.checkOut(CheckOutQrcode.this,visitor_log_id);
                // checkOut() makes a new LiveData, so this observer hears only this check-out.
                checkoutViewModel.getIsCheckedOut().observe(CheckOutQrcode.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isCheckedOut) {
                        // The loader closes on any result; the outcome is only logged, and nothing
                        // is shown to the user.
                        Common.getInstance().hideLoader(dialog);
                        Logger.d("checlout_observe","checkout_log : "+isCheckedOut);
                    }
                });
            }
        });

        // Because the dialog is cancelable, this listener runs for the close, cancel and confirm
        // buttons as well as for back presses, so scanning is re-enabled on every exit path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkoutDialogOpen = false;
            }
        });

    }

}
