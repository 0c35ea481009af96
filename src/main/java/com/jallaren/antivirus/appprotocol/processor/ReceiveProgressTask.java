/*
 * Holds a processor and a byte count fixed when the task is made, so each posted update reports
 * the count as it was at that moment.
 */
package com.jallaren.antivirus.appprotocol.processor;

/**
 * Passes the count of reply bytes received to onReceiveProgress on the UI thread.
 */
class ReceiveProgressTask implements Runnable {
  final BaseProcessor processor;

  final long received;

  ReceiveProgressTask(BaseProcessor processor, long received) {
    this.processor = processor;
    this.received = received;
  }

  @Override
  public void run() {
    processor.onReceiveProgress(received);
  }
}
