/*
 * Launches Main the way the system would and lets posted work run. It then prints the content
 * view's class, every visible text in its tree and the title of any dialog that is showing, so a
 * person can read the start screen from the console.
 */
package com.taldario.androidegret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the Android host does and prints what the screen shows. Left out of the test
 * run; start it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling runs the sign-in result, so what gets printed is the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = main.findViewById(android.R.id.content);
        System.out.println("content: " + content.getChildAt(0).getClass().getName());
        print(content, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
            System.out.println("dialog: " + title.getText());
        }
    }

    private static void print(View view, String indent) {
        // isShown skips texts hidden by their own visibility or a parent's.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The recursion passes the same indent, so the output is a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
