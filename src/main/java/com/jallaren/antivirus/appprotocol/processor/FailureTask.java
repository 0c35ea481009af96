/*
 * Runs on the UI thread after a send fails, reporting it through handleError with code 1.
 */
package com.jallaren.antivirus.appprotocol.processor;

class FailureTask implements Runnable {
  final BaseProcessor processor;

  FailureTask(BaseProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void run() {
    processor.handleError(1);
  }
}
