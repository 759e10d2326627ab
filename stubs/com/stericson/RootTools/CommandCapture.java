/*
 * Stand-in for RootTools' CommandCapture (see RootTools): a command whose output nobody reads.
 */
package com.stericson.RootTools;

public class CommandCapture extends Command {

    public CommandCapture(int id, String... commands) {
        super(id, commands);
    }

    @Override
    public void output(int id, String line) {
    }
}
