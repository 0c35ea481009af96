/*
 * Maps a command number to a processor, registers the command with NetRequestManager, and starts
 * the processor disabled with its scene. chainProcessor lets one command lead to the next: the new
 * processor gets the old one's state through copyStateTo before it starts, so values from the
 * earlier reply carry over. For startDefault and startRequestWithParams, a null activity means a
 * background run. startRequest and chainProcessor take the background flag from the caller.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.Context;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.appprotocol.processor.AppUpdateAvDbProcessor;
import com.jallaren.antivirus.appprotocol.processor.BaseProcessor;
import com.jallaren.antivirus.appprotocol.processor.LocalAvDbUpdateProcessor;
import com.jallaren.antivirus.appprotocol.processor.RetryProcessor;
import com.jallaren.antivirus.appprotocol.processor.UpdateCallback;
import com.jallaren.antivirus.appprotocol.processor.VirusDbVersionProcessor;
import com.jallaren.antivirus.appprotocol.processor.WhiteListDownloadProcessor;
import com.jallaren.antivirus.appprotocol.processor.WhiteListUpdateProcessor;
import com.jallaren.antivirus.net.request.NetRequestManager;

/**
 * Starts protocol commands: picks the processor of a command, starts it, and chains one command to
 * the next. With an activity the processor reports to that screen; without one (background) it
 * runs on its own.
 * Commands: 40 startup report (19 the periodic one), 16 virus-database check, 12 database update
 * check, 13 database download, 57 whitelist check, 58 whitelist download.
 */
public class ProtocolStarter {

	/**
	 * The startup report (command 40) that MainService sends while the client is not registered.
	 */
	public static void startDefault(BaseActivity activity, Context context) {
		// A null activity makes the report run in the background.
		startRequest(activity, context, 40, activity == null);
	}

	public static void startRequest(BaseActivity activity, Context context, int command, boolean background) {
		// Every directly started command gets scene 0. Only chainProcessor passes another scene
		// on.
		start(createProcessor(command, activity, context), context, command, background, 0);
	}

	/**
	 * The whitelist download (command 58) of the file and version that the whitelist check named;
	 * callback hears whether it was installed.
	 */
	public static void startRequestWithParams(BaseActivity activity, Context context,
			UpdateCallback callback, String fileName, String version) {
		// The download processor is built here with its callback, file name and version, because
		// createProcessor has no case for command 58.
		BaseProcessor processor = new WhiteListDownloadProcessor(activity, context, callback, fileName, version);
		start(processor, context, 58, activity == null, 0);
	}

	/**
	 * Goes on from one processor to the next command: the new processor takes over the state of
	 * from (its AppValue and params) and starts.
	 */
	public static void chainProcessor(BaseProcessor from, BaseActivity activity, Context context,
			int command, boolean background, int clientScene) {
		BaseProcessor processor = createProcessor(command, activity, context);
		// Copied before start, so the new processor begins with the earlier command's values.
		from.copyStateTo(processor);
		start(processor, context, command, background, clientScene);
	}

	/**
	 * The processor that handles a command's reply; commands without one of their own (the startup
	 * reports) get RetryProcessor.
	 */
	static BaseProcessor createProcessor(int command, BaseActivity activity, Context context) {
		// Any number not listed, including 40 and 19, gets RetryProcessor.
		switch (command) {
		case 16:
			return new VirusDbVersionProcessor(activity, context);
		case 12:
			return new AppUpdateAvDbProcessor(activity, context);
		case 13:
			return new LocalAvDbUpdateProcessor(activity, context);
		case 57:
			return new WhiteListUpdateProcessor(activity, context, null);
		default:
			return new RetryProcessor(activity, context);
		}
	}

	/**
	 * A processor shows its retry prompt only when it begins a command the second time (see
	 * BaseUpdateProcessor.showRetryMessage), so it starts disabled.
	 */
	private static void start(BaseProcessor processor, Context context, int command, boolean background,
			int clientScene) {
		// The command is registered with NetRequestManager before the processor starts sending.
		NetRequestManager.getInstance(context).onRequestStarted(command);
		processor.setEnabled(false);
		processor.start(command, background, clientScene);
	}
}
