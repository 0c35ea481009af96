/*
 * Runnable that sends the processor's next command again, or chains it, through retryCmd.
 */
package com.jallaren.antivirus.appprotocol.processor;

class RetryTask implements Runnable {
  final BaseProcessor processor;

  RetryTask(BaseProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void run() {
    processor.retryCmd();
  }
}
