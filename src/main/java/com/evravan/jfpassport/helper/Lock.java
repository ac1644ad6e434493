/*
 * Shows a cancelable PIN dialog over an activity and calls the given listener only after the four
 * digits typed into its PinView match the PIN saved through PrefManager. A text watcher checks
 * every change and recolours the PIN line for each state: incomplete, matching or wrong. On a
 * match it dismisses the dialog and then fires the listener after two short delays.
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.chaos.view.PinView;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.interfaces.OnLockOpenListener;

public class Lock {
    public static void setLock(Activity act, OnLockOpenListener listener) {
        View lock = act.getLayoutInflater().inflate(R.layout.lock_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(act)
                .setCancelable(true).setView(lock).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
        ImageButton close_btn = lock.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by this button or by cancelling the dialog never reaches the listener.
                dialog.dismiss();
            }
        });

        PinView inv_code = lock.findViewById(R.id.inv_view);
        inv_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A fresh PrefManager reads the stored PIN on every keystroke, so a PIN changed
                // while the dialog is open is the one compared.
                PrefManager prefManager=new PrefManager();
                // Only the fourth digit triggers a check; any other length, including deleting
                // back below four, resets the line to the primary colour.
                if (charSequence.length() == 4){
                    if (charSequence.toString().equalsIgnoreCase(prefManager.getPin(act))) {
                        inv_code.setLineColor(act.getResources().getColor(R.color.colorAccent));
                        // Handler() binds to the looper of the thread running the watcher, the UI
                        // thread here. The dialog closes 300 ms after the match and the listener
                        // runs 500 ms after that, 800 ms in total.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onLockOpen();
                                    }
                                }, 500);
                            }
                        }, 300);
                    } else {
                        inv_code.setLineColor(act.getResources().getColor(R.color.red_A700));
                    }
                } else {
                    inv_code.setLineColor(act.getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
