package com.jallaren.antivirus.appprotocol.processor;

/**
 * Started by start on a new thread, so the request runs off the caller's thread.
 */
class AsyncProcessorTask implements Runnable {
	final BaseUpdateProcessor processor;
	final int command;
	final boolean background;
	final int clientScene;
	
	AsyncProcessorTask(BaseUpdateProcessor processor, int command, boolean background, int clientScene) {
		this.processor = processor;
		this.command = command;
		this.background = background;
		this.clientScene = clientScene;
	}

	@Override
	public void run() {
		processor.dispatch(command, background, clientScene);
	}
	
}
