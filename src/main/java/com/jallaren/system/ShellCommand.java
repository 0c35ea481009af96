/*
 * Starts one su process and writes each command to its standard input, followed by exit. It then
 * reads the shell's output to the end and waits for its exit code. The single-string exec wraps
 * its command in an array.
 */
package com.jallaren.system;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs commands in a root shell ("su").
 */
public class ShellCommand {

	public static int exec(String command) {
		return exec(new String[] { command });
	}

	/**
	 * Runs the commands one after another in a single root shell. Returns the shell's exit code,
	 * or -1 when the shell cannot be started or is interrupted.
	 */
	public static int exec(String[] commands) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			for (int i = 0; i < commands.length; i++) {
				// Each command ends with a newline so the shell runs it. The trailing exit makes
				// the shell end after the last command instead of waiting for more input.
				os.writeBytes(commands[i] + "\n");
			}
			os.writeBytes("exit\n");
			os.flush();
			// drain the output so the shell never blocks on a full pipe
			drain(process.getInputStream());
			drain(process.getErrorStream());
			return process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				// destroy runs in every case, ending the shell if it is still running after an
				// error.
				process.destroy();
			}
		}
		// Reached only after an IOException or InterruptedException; a command that fails inside
		// the shell shows up in the exit code instead.
		return -1;
	}

	private static void drain(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		while (in.read(buffer) != -1) {
		}
	}
}
