package com.privira.battery.util;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShellExecutor {

	public static Process cmdProcess;

	/**
	 * Writes cmd and then "exit" to the shared sh process and blocks until that shell ends; the next
	 * call starts a new shell. A null or empty cmd, or no shell, does nothing.
	 */
	public static void execDeleteJunkWithProcess(String cmd) {
		if (TextUtils.isEmpty(cmd)) {
			return;
		}

		Process process = getCmdProcess();
		if (process == null) {
			return;
		}

		DataOutputStream doutput = null;
		try {
			doutput = new DataOutputStream(process.getOutputStream());
			doutput.write(cmd.getBytes());
			doutput.writeBytes("\n");
			doutput.writeBytes("exit\n");
			doutput.flush();

			// Started before waitFor so both streams are read while the shell runs; an unread full
			// pipe can block a child process.
			StreamDrainer errorDrainer = new StreamDrainer(
					process.getErrorStream(), "ERROR");
			StreamDrainer outputDrainer = new StreamDrainer(
					process.getInputStream(), "OUTPUT");
			errorDrainer.start();
			outputDrainer.start();

			process.waitFor();

		} catch (IOException e) {
			e.printStackTrace();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			process.destroy();
		} finally {
			cmdProcess = null;
			if (doutput != null) {
				try {
					doutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates sh once and caches it; on IOException it stays null and the next call retries.
	 */
	public static Process getCmdProcess() {
		if (cmdProcess == null) {
			try {
				cmdProcess = Runtime.getRuntime().exec("sh");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cmdProcess;
	}

}
