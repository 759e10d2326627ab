/*
 * Drives Main through Robolectric against a device laid out on this machine's /system and /sdcard
 * folders by stubs/device.sh before each test. Each test clicks buttons, idles the main looper so
 * queued work runs, then checks dialogs, toasts, started store pages and files. The @After hook
 * waits out Main's timers only while a dialog still shows. The activation test also calls that
 * hook itself, so one activation finishes before the next click.
 */
package com.zenrirel.ryuinferno.universal.init.d.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test runs Main on a freshly laid stand-in device (stubs/device.sh). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main main;

    @Before
    public void layDevice() throws Exception {
        // A nonzero exit from the script fails the test before Main is built, so no test runs on a
        // half-laid device.
        assertEquals(0, new ProcessBuilder("sh", "stubs/device.sh").inheritIO().start().waitFor());
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Lets Main's 7 s timers run out in the test that started them. */
    @After
    public void letTimersRunOut() throws Exception {
        // Waiting 7.5 s covers the 7 s timers with half a second to spare, and the idle that
        // follows runs whatever they posted to the main thread.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            Thread.sleep(7500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensWithBothButtons() {
        assertEquals("Activate", ((Button) main.findViewById(R.id.button1)).getText().toString());
        assertEquals("Verify", ((Button) main.findViewById(R.id.Verify)).getText().toString());
    }

    @Test
    public void activateAddsInitdSupportOnce() throws Exception {
        // Both hooked files start with the same nine lines, so the test can later check that
        // activation keeps them at the top.
        List<String> given = List.of("#!/system/bin/sh", "if [ -e /data/a ]", "then", "rm /data/a", "fi",
                "if [ -e /data/b ]", "then", "rm /data/b", "fi");
        String[] hooked = { "/system/etc/install-recovery.sh", "/system/bin/sysinit" };
        for (String file : hooked) Files.write(Path.of(file), given);
        // su answers only once the user grants root; the screen must not wait for that
        Files.writeString(Path.of("/system/xbin/su"), "#!/bin/sh\nuntil [ -e /sdcard/granted ]; do sleep 0.1; done\n"
                + Files.readString(Path.of("stubs/su")));
        main.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please wait...", shadowOf(dialog).getTitle());
        assertEquals("Enabling init.d support...", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        // The dialog already shows, but no init.d file exists while su waits for the grant file,
        // so the work runs off the main thread.
        assertFalse(new File("/system/etc/init.d/00test").exists());
        new File("/sdcard/granted").createNewFile();
        // Called directly, so the first activation ends before its files are checked and before
        // the second click.
        letTimersRunOut();
        assertTrue(new File("/system/etc/init.d/08setperm").canExecute());
        assertTrue(new File("/system/etc/init.d/00test").canExecute());
        assertTrue(main.fileExistsInSD("00test"));
        List<String> log = Files.readAllLines(Path.of("/sdcard/UNIVERSAL.log.txt"));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("chown: warning: '.' should be ':': ")));
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast("Done !"));

        // A second activation on the same device must not add the hook lines again.
        main.findViewById(R.id.button1).performClick();
        letTimersRunOut();
        // Only the first nine lines are compared, so lines appended after them pass.
        for (String file : hooked) assertEquals(given, Files.readAllLines(Path.of(file)).subList(0, given.size()));
        assertEquals(1, copies("/system/etc/install-recovery.sh", "run-parts /system/etc/init.d/"));
        assertEquals(1, copies("/system/bin/sysinit", "/system/bin/logwrapper run-parts /system/etc/init.d"));
    }

    @Test
    public void verifyTellsWhetherInitdIsThere() throws Exception {
        main.findViewById(R.id.Verify).performClick();
        assertTrue(ShadowToast.showedToast("Possibly you don't have init.d support...Did you try the Activate button ?"));
        main.findViewById(R.id.button1).performClick();
        letTimersRunOut();
        main.findViewById(R.id.Verify).performClick();
        assertTrue(ShadowToast.showedToast("SUCCESS ! You have init.d support !"));
    }

    @Test
    public void withoutBusyboxOffersBusyBoxAndWritesNothing() {
        new File("/system/xbin/busybox").delete();
        bothButtonsOffer("Busybox not found ! Please install it !", "market://details?id=stericson.busybox");
        // The folder sizes are summed, so any entry left in either folder makes the sum nonzero
        // and fails the check.
        assertEquals(0, new File("/system/etc").list().length + new File("/system/bin").list().length);
    }

    @Test
    public void withoutRootOffersSuperUser() {
        new File("/system/xbin/su").delete();
        bothButtonsOffer("Do you have root permissions ?", "market://details?id=eu.chainfire.supersu");
    }

    private void bothButtonsOffer(String toast, String page) {
        // Both buttons must give the same toast and store page. The reset keeps the first click's
        // toast from passing the second check. getNextStartedActivity removes the page it returns,
        // so each click's page is read only once.
        for (int button : new int[] { R.id.button1, R.id.Verify }) {
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertTrue(ShadowToast.showedToast(toast));
            assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    /**
     * Only whole lines that match exactly are counted, so a hook line with a trailing space would
     * count as zero.
     */
    private static int copies(String file, String line) throws Exception {
        return Collections.frequency(Files.readAllLines(Path.of(file)), line);
    }
}
