package com.jallaren.antivirus.appprotocol.processor;

/**
 * Passes an HTTP timeout to onTimeout on the UI thread.
 */
class TimeoutTask implements Runnable {
  final BaseProcessor processor;

  final long timeout;

  TimeoutTask(BaseProcessor processor, long timeout) {
    this.processor = processor;
    this.timeout = timeout;
  }

  @Override
  public void run() {
    processor.onTimeout(timeout);
  }
}
