package com.jallaren.antivirus.appprotocol.processor;

/**
 * Processes a successful reply on the UI thread. A thrown exception is reported through
 * handleError with the stored code.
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
      processor.handleError(errorCode);
      e.printStackTrace();
    }
  }
}
