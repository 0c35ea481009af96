/*
 * Runs on the UI thread to tell the processor's activity that its command failed, with result 1.
 */
package com.jallaren.antivirus.appprotocol.processor;

class ActivityErrorTask implements Runnable {
  final BaseProcessor processor;

  ActivityErrorTask(BaseProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void run() {
    processor.activity.onCommandResult(1);
  }
}
