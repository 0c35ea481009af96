package com.jallaren.antivirus.appprotocol.processor;

/**
 * Started by start on a new thread, so the request runs off the caller's thread.
 */
class AsyncProcessorTask implements Runnable {
	final BaseUpdateProcessor processor;
	final int clientScene2;
	final boolean background;
	final int command2;
	
	AsyncProcessorTask(BaseUpdateProcessor processor, int clientScene2, boolean background, int command2) {
		this.processor = processor;
		this.clientScene2 = clientScene2;
		this.background = background;
		this.command2 = command2;
	}

	@Override
	public void run() {
		processor.dispatch(clientScene2, background, command2);
	}
	
}
