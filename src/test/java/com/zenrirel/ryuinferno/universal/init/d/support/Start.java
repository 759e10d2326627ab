package com.zenrirel.ryuinferno.universal.init.d.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens Main with Robolectric as its host, presses the buttons that -Dpress names by
 * their labels, in order, and prints what a user would see. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Dialog dialog;
    private boolean dialogShowing;
    private int toasts;

    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("Main: [" + ((Button) main.findViewById(R.id.button1)).getText() + "] ["
                + ((Button) main.findViewById(R.id.Verify)).getText() + "]");
        for (String label : System.getProperty("press", "").split(",")) {
            if (label.isEmpty()) continue;
            ArrayList<View> buttons = new ArrayList<View>();
            main.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
            System.out.println("> press " + label);
            buttons.get(0).performClick();
            show(main);
            Thread.sleep(7500); // Main's timers
            show(main);
        }
    }

    /** Runs what the main thread has queued, then prints what changed on the screen. */
    private void show(Main main) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | "
                    + ((TextView) dialog.findViewById(R.id.textView1)).getText());
        } else if (dialogShowing && !dialog.isShowing()) {
            System.out.println("dialog closed");
        }
        dialogShowing = dialog != null && dialog.isShowing();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent page; (page = shadowOf(main).getNextStartedActivity()) != null;) {
            System.out.println("store page: " + page.getDataString());
        }
    }
}
