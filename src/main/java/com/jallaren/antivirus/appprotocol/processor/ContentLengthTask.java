/*
 * Carries a reported download length onto the UI thread and stores it through the processor's
 * setContentLength.
 */
package com.jallaren.antivirus.appprotocol.processor;

class ContentLengthTask implements Runnable {
  final BaseProcessor processor;

  final long length;

  ContentLengthTask(BaseProcessor processor, long length) {
    this.processor = processor;
    this.length = length;
  }

  @Override
  public void run() {
    processor.setContentLength(length);
  }
}
