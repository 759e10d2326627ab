/*
 * Stand-in for RootTools' Command (see RootTools): shell lines that Shell.add runs as one script,
 * handing each line that they print to output.
 */
package com.stericson.RootTools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class Command {

    /** How long waitForFinish waits for the shell, in seconds. */
    private static final int TIMEOUT = 30;

    final int id;
    final String[] commands;
    final CountDownLatch finished = new CountDownLatch(1);
    Process process;

    public Command(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    public abstract void output(int id, String line);

    /** Blocks until the shell has finished; a shell that runs past TIMEOUT is ended. */
    public void waitForFinish() throws InterruptedException, TimeoutException {
        if (!finished.await(TIMEOUT, TimeUnit.SECONDS)) {
            process.destroy();
            throw new TimeoutException("shell did not finish within " + TIMEOUT + " s");
        }
    }
}
