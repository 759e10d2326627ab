/*
 * Stand-in for the RootTools library, which no registry reachable here serves: only the members
 * that Main calls, written from Main's use of them. The device is this machine's /system folders.
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class RootTools {

    public static boolean isRootAvailable() {
        return findBinary("su") != null;
    }

    public static boolean isBusyboxAvailable() {
        return findBinary("busybox") != null;
    }

    /** A shell run through the device's su, or plain sh when root is false. */
    public static Shell getShell(boolean root) throws IOException {
        String shell = root ? findBinary("su") : "sh";
        if (shell == null) throw new IOException("su not found");
        return new Shell(shell);
    }

    /** Opens the store page of a superuser app. */
    public static void offerSuperUser(Activity activity) {
        offer(activity, "eu.chainfire.supersu");
    }

    /** Opens the store page of BusyBox. */
    public static void offerBusyBox(Activity activity) {
        offer(activity, "stericson.busybox");
    }

    private static void offer(Activity activity, String app) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
    }

    /** The path of an executable binary in the device's binary folders, or null. */
    private static String findBinary(String name) {
        for (String folder : new String[] { "/system/bin/", "/system/xbin/" }) {
            if (new File(folder + name).canExecute()) return folder + name;
        }
        return null;
    }
}
