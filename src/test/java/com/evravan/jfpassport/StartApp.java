package com.evravan.jfpassport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: the launcher activity under Robolectric against the backend
 * stand-in, printing the texts of the screen it lands on. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void launch() {
        View screen = start().getWindow().getDecorView();
        System.out.println("First screen (backend stand-in at " + backend.url() + "):");
        print(screen);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
