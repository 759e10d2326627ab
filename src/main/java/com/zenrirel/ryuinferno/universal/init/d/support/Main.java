/*
 * Activity with two buttons that add and check boot-time init.d support on a rooted device. Apply
 * confirms busybox and then root, shows a wait dialog for a fixed 7000 ms, and runs one long root
 * shell command on a background thread. That command remounts /system writable, hooks run-parts
 * for /system/etc/init.d into install-recovery.sh and sysinit, writes the 08setperm and 00test
 * scripts, sets their mode and owner, and remounts /system read-only. Each output line of that
 * command is appended to a log on the sdcard by a second root command. Verify reads the file
 * system without running any command; the two listeners share no state besides the activity.
 */
package com.zenrirel.ryuinferno.universal.init.d.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.Command;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

/*
 * Adds init.d support to the ROM (through install-recovery.sh and sysinit)
 * and checks whether init.d support is present.
 */

public class Main extends Activity {
	
/**
 * Path of the test script that Apply writes; only fileExistsInSD reads it.
 */
private static final String initdTest = "/system/etc/init.d/00test";

public  int jit = 0;
public  int d2c = 0;
public  int bind = 0;

/**
 * The activity itself, kept for the Dialog in Apply, which needs an activity context; the toasts
 * use the application context instead.
 */
final Context context = this;
Button Apply  = null;  
Button Verify = null;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    Apply  = findViewById(R.id.button1);
    // The listener fields are set by their initializers when the activity is constructed, so they
    // are already non-null when onCreate attaches them here.
    Apply.setOnClickListener(ApplyListener);

    Verify = findViewById(R.id.Verify);
    Verify.setOnClickListener(VerifyListener);	
			}

/**
 * Runs the init.d script as root. Rerunning it appends the same hook lines again, then awk keeps
 * only the first copy of each hook line in install-recovery.sh and sysinit; other lines stay. As
 * blank lines are hook lines too, repeated blank lines go, and one is added back at the end.
 */
private OnClickListener ApplyListener = new OnClickListener() {

    public void onClick(View v){

	// Busybox is checked before root, so a device with neither only gets the busybox message and
	// offer; each failing branch returns before the "Done !" toast is scheduled.
	if (RootTools.isBusyboxAvailable()) {
	if (RootTools.isRootAvailable()){
	final Dialog dialog = new Dialog(context);
	dialog.setContentView(R.layout.activity_dialog_spin);
	dialog.setTitle("Please wait...");
	TextView text = dialog.findViewById(R.id.textView1);
	text.setText("Enabling init.d support...");
	dialog.show();
	// The dialog closes on a timer, not when the script ends, so it can vanish while the script is
	// still running or stay up after it finished; cancelling inside the task ends the timer after
	// its single run.
	final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run(){ 
            dialog.dismiss(); 
            t.cancel(); 
            } }, 7000 );
	
	// Hooks run-parts for /system/etc/init.d into install-recovery.sh and sysinit,
	// and installs the permission and test scripts
	Command command = new Command(0,"mount -o rw,remount /system",
	
   "if [ -e /system/etc/install-recovery.sh ]",
   "then",
   "echo \"# Init.d support\" >> /system/etc/install-recovery.sh",
   "echo \"# SampleDev @ XDA 2012\" >> /system/etc/install-recovery.sh",
   "echo \"run-parts /system/etc/init.d/\" >> /system/etc/install-recovery.sh",
   "echo \"\" >> /system/etc/install-recovery.sh",
   "awk '$0 !~ \"^(# Init.d support|# SampleDev @ XDA 2012|run-parts /system/etc/init.d/)?$\" || !x[$0]++' /system/etc/install-recovery.sh > /system/etc/install-recovery.sh.tmp",
   "cat /system/etc/install-recovery.sh.tmp > /system/etc/install-recovery.sh",
   "echo \"\" >> /system/etc/install-recovery.sh",
   "rm /system/etc/install-recovery.sh.tmp",
   "else",
   "echo \"#!/system/bin/sh\" > /system/etc/install-recovery.sh",
   "echo \"# SampleDev @ XDA 2012\" >> /system/etc/install-recovery.sh",
   "echo \"# Init.d support\" >> /system/etc/install-recovery.sh",
   "echo \"run-parts /system/etc/init.d/\" >> /system/etc/install-recovery.sh",
   "echo \"\" >> /system/etc/install-recovery.sh",
   "fi",
   "chmod 755 /system/etc/install-recovery.sh",
   "chown 0.0 /system/etc/install-recovery.sh",
   "if [ -e /system/etc/init.d ]",
   "then",
   "echo \"#!/system/bin/sh\" > /system/etc/init.d/08setperm",
   "echo \"# Script to set correct permissions to /system/etc/init.d folder by SampleDev @ XDA 2012\" >> /system/etc/init.d/08setperm",
   "echo \"\" >> /system/etc/init.d/08setperm",
   "echo \"mount -o rw,remount /system\" >> /system/etc/init.d/08setperm",
   "echo \"chmod -R 755 /system/etc/init.d\" >> /system/etc/init.d/08setperm",
   "echo \"mount -o ro,remount /system\" >> /system/etc/init.d/08setperm",
   "echo \"\" >> /system/etc/init.d/08setperm",
   "echo \"#!/system/bin/sh\" > /system/etc/init.d/00test",
   "echo \"# Init.d test\" >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "echo \"if [ -e /data/Test.log ]; then\" >> /system/etc/init.d/00test",
   "echo \"rm /data/Test.log\" >> /system/etc/init.d/00test",
   "echo \"fi\" >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "echo \"echo  \"SampleDev @ XDA 2012\" > /data/Test.log\" >> /system/etc/init.d/00test",
   "echo \"echo  \"Init.d is working !!!\" >> /data/Test.log\" >> /system/etc/init.d/00test",
   "echo 'echo \"excecuted on $(date +\"%d-%m-%Y %r\" )\" >> /data/Test.log' >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "else",
   "mkdir /system/etc/init.d",
   "echo \"#!/system/bin/sh\" > /system/etc/init.d/08setperm",
   "echo \"# Script to set correct permissions to /system/etc/init.d folder by SampleDev @ XDA 2012\" >> /system/etc/init.d/08setperm",
   "echo \"mount -o rw,remount /system\" >> /system/etc/init.d/08setperm",
   "echo \"chmod -R 755 /system/etc/init.d\" >> /system/etc/init.d/08setperm",
   "echo \"mount -o ro,remount /system\" >> /system/etc/init.d/08setperm",
   "echo \"\" >> /system/etc/init.d/08setperm",
   "echo \"#!/system/bin/sh\" > /system/etc/init.d/00test",
   "echo \"# Init.d test\" >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "echo \"if [ -e /data/Test.log ]; then\" >> /system/etc/init.d/00test",
   "echo \"rm /data/Test.log\" >> /system/etc/init.d/00test",
   "echo \"fi\" >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "echo \"echo  \"SampleDev @ XDA 2012\" > /data/Test.log\" >> /system/etc/init.d/00test",
   "echo \"echo  \"Init.d is working !!!\" >> /data/Test.log\" >> /system/etc/init.d/00test",
   "echo 'echo \"excecuted on $(date +\"%d-%m-%Y %r\" )\" >> /data/Test.log' >> /system/etc/init.d/00test",
   "echo \"\" >> /system/etc/init.d/00test",
   "fi",
   "chmod 755 /system/etc/init.d/08setperm",
   "chmod 755 /system/etc/init.d/00test",
   "chown 0.0 /system/etc/init.d",
   "chown 0.0 /system/etc/init.d/08setperm",
   "chown 0.0 /system/etc/init.d/00test",
   "if [ -e /system/bin/sysinit ]",
   "then",
   "echo \"#!/system/bin/sh\" >> /system/bin/sysinit",
   "echo \"# Init.d support\" >> /system/bin/sysinit",
   "echo \"# SampleDev @ XDA 2012\" >> /system/bin/sysinit",
   "echo \"\" >> /system/bin/sysinit",
   "echo \"export PATH=/sbin:/system/sbin:/system/bin:/system/xbin\" >> /system/bin/sysinit",
   "echo \"/system/bin/logwrapper run-parts /system/etc/init.d\" >> /system/bin/sysinit",
   "echo \"\" >> /system/bin/sysinit",
   "awk '$0 !~ \"^(#!/system/bin/sh|# Init.d support|# SampleDev @ XDA 2012|export PATH=/sbin:/system/sbin:/system/bin:/system/xbin|/system/bin/logwrapper run-parts /system/etc/init.d)?$\" || !x[$0]++' /system/bin/sysinit > /system/bin/sysinit.tmp",
   "cat /system/bin/sysinit.tmp > /system/bin/sysinit",
   "echo \"\" >> /system/bin/sysinit",
   "rm /system/bin/sysinit.tmp",
   "else",
   "echo \"#!/system/bin/sh\" > /system/bin/sysinit",
   "echo \"# Init.d support\" >> /system/bin/sysinit",
   "echo \"# SampleDev @ XDA 2012\" >> /system/bin/sysinit",
   "echo \"\" >> /system/bin/sysinit",
   "echo \"export PATH=/sbin:/system/sbin:/system/bin:/system/xbin\" >> /system/bin/sysinit",
   "echo \"/system/bin/logwrapper run-parts /system/etc/init.d\" >> /system/bin/sysinit",
   "echo \"\" >> /system/bin/sysinit",
   "fi",
   "chmod 755 /system/bin/sysinit",
   "chown 0.2000 /system/bin/sysinit",
   "mount -o ro,remount /system"
    ) {
	// Appends each output line of the script to a log file on the sdcard
	@Override
	public void output(int id, String line) {
	// Each single quote in the output line is replaced by the sequence quote, backslash, quote,
	// quote so the line stays literal inside the single-quoted echo; for example it's becomes echo
	// 'it'\''s'. String.valueOf turns a null line into the text null instead of throwing.
	String logthis = "echo '" + String.valueOf(line).replace("'", "'\\''") + "' >> /sdcard/UNIVERSAL.log.txt" ;
	// Every output line starts its own remount, append and remount cycle with id 0, so a script
	// with many output lines causes many remounts of /system.
	CommandCapture command = new CommandCapture(0,
		"busybox mount -o rw,remount /system", logthis, "busybox mount -o ro,remount /system");
				        
	 	    try {
			// waitForFinish blocks the thread delivering the output until this line is logged, so
			// the log keeps the order in which the lines arrived.
			RootTools.getShell(true).add(command).waitForFinish();
			} catch (InterruptedException e) {
		          e.printStackTrace(); } catch (IOException e) {
			  e.printStackTrace(); } catch (TimeoutException e) {
		          e.printStackTrace(); }}};
		// The script runs on its own thread, so the click returns and the spinner draws. Failures are
		// only printed.
		new Thread() { public void run() {
		try {
		// The whole script goes to a root shell as one Command and this thread waits for it;
		// nothing reports completion back to the UI, whose only signals are the two timers.
		RootTools.getShell(true).add(command).waitForFinish();
   	     } catch (InterruptedException e) {
		   e.printStackTrace(); } catch (IOException e) {
		   e.printStackTrace(); } catch (TimeoutException e) {
		   e.printStackTrace(); }}}.start(); }
		else {
		// Reached when busybox is present but root is not; the local context shadows the context
		// field, as in the other toast branches.
		Context context = getApplicationContext();
		CharSequence text = "Do you have root permissions ?";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		 // Offers a superuser app and returns, so no script runs and no "Done !" toast follows.
		 RootTools.offerSuperUser(Main.this);
		 return; }
				}   else {
		Context context = getApplicationContext();
		CharSequence text = "Busybox not found ! Please install it !";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		// Offers busybox and returns without touching /system.
		RootTools.offerBusyBox(Main.this); 
		return;
				}
	// With busybox and root, the "Done !" toast shows 7000 ms after the click, however long the
	// script takes.
	Context context = getApplicationContext();
	CharSequence text = "Done !";
	int duration = Toast.LENGTH_LONG;
	final Toast toast = Toast.makeText(context, text, duration);
	final Timer t = new Timer();
        // The toast is built on the click thread but shown from the timer thread; the timer is
        // cancelled right after, so it fires once.
        t.schedule(new TimerTask() {
            public void run(){ 
            toast.show(); 
            t.cancel(); 
            } }, 7000 );
     }
};


private OnClickListener VerifyListener = new OnClickListener() {
    	public void onClick(View v){
	
	// The same busybox and root checks as Apply guard this check, although the branch below only
	// reads paths and runs no root command.
	if (RootTools.isBusyboxAvailable()) {
	if (RootTools.isRootAvailable()){
		Context context = getApplicationContext();
		CharSequence yes = "SUCCESS ! You have init.d support !";
		int duration = Toast.LENGTH_LONG;
		Toast success = Toast.makeText(context, yes, duration);
					    		
		CharSequence maybe = "Possibly you don't have init.d support...Did you try the Activate button ?";
		Toast fail = Toast.makeText(context, maybe, duration);
		
		// The result depends on only two paths: sysinit, 00test and the /data/Test.log it writes
		// are not examined. For example, an existing init.d directory with no install-recovery.sh
		// gives the fail toast, and both paths existing gives success even if neither hook is in
		// place.
		File initdFolder     = new File("/system/etc/init.d");
		File installRecovery = new File("/system/etc/install-recovery.sh");
		// File.exists also returns false when the path cannot be checked, so an unreadable
		// /system/etc shows the fail message too.
		if (initdFolder.exists() && installRecovery.exists()) 
		success.show(); else fail.show();
	} 	else {
		Context context = getApplicationContext();
		CharSequence text = "Do you have root permissions ?";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		 RootTools.offerSuperUser(Main.this); }
	} 	else {
		Context context = getApplicationContext();
		CharSequence text = "Busybox not found ! Please install it !";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		 // Same offer as in Apply, but no return is needed because nothing follows this branch.
		 RootTools.offerBusyBox(Main.this); 
		}
    }};

/**
 * Returns null on every call.
 */
protected ContextWrapper getContext() {
	return null;
}

/**
 * The result depends only on initdTest, so this reports whether the init.d test script exists.
 */
public boolean fileExistsInSD(String sFileName) {
	// The sFileName argument is not read; the File is always built from initdTest.
	File file = new File(initdTest);
    return file.exists();
}
}
