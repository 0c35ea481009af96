package com.jallaren.antivirus.appprotocol.processor;

/**
 * Processes a successful reply on the UI thread. A reply that cannot be read is reported through
 * handleError as a connection error (1).
 */
class ResponseTask implements Runnable {
  final BaseProcessor processor;

  final byte[] response;

  final int errorCode;

  ResponseTask(BaseProcessor processor, byte[] response, int errorCode) {
    this.processor = processor;
    this.response = response;
    this.errorCode = errorCode;
  }

  @Override
  public void run() {
    try {
      processor.processResponse(response);
    } catch (Exception e) {
      processor.handleError(1);
      e.printStackTrace();
    }
  }
}
