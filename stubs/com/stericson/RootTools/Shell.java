/*
 * Stand-in for the shell that RootTools.getShell returns (see RootTools): each command runs as one
 * script in a new process of that shell, and a reader thread hands its output to the command.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Shell {

    private final String shell;

    Shell(String shell) {
        this.shell = shell;
    }

    /** Runs all of the command's lines, in order, as one script; standard error counts as output. */
    public Command add(final Command command) throws IOException {
        final Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
        command.process = process;
        try (OutputStream script = process.getOutputStream()) {
            script.write((String.join("\n", command.commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        new Thread() {
            public void run() {
                try (BufferedReader out = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = out.readLine()) != null;) command.output(command.id, line);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    command.finished.countDown();
                }
            }
        }.start();
        return command;
    }
}
