package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;

public class RetryProcessor extends BaseUpdateProcessor {

	public RetryProcessor(BaseActivity activity, Context context) {
		super(activity, context);
	}

	private void finishCommand() {
		// A foreground run clears the activity's retry count.
		if (!background && null != activity)
			activity.retryCount = 0;
		
		handleCommandResult(3, null);

		reset();
	}

	@Override
	protected void handleResponseOthers() {
		finishCommand();
	}

	@Override
	protected boolean shouldSkipHandle() {
		if (super.shouldSkipHandle())
			return true;

		// For command 19, when the server names another next command (NextStepCmd-YES),
		// control passes to that command and normal handling is skipped.
		if (command == 19 && appValue.nextStepCmdYes != 19
						&& appValue.nextStepCmdYes > 0) {
			ProtocolStarter.chainProcessor(this, activity, context, appValue.nextStepCmdYes, background, clientScene);
			return true;
		}

		return false;
	}

	
}
