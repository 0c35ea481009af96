/*
 * Runs a failed transfer's error handling on the UI thread, passing the transport's error code to
 * handleError unchanged.
 */
package com.jallaren.antivirus.appprotocol.processor;

class ErrorCodeTask implements Runnable {
  final BaseProcessor processor;

  final int errorCode;

  ErrorCodeTask(BaseProcessor processor, int errorCode) {
    this.processor = processor;
    this.errorCode = errorCode;
  }

  @Override
  public void run() {
    processor.handleError(errorCode);
  }
}
