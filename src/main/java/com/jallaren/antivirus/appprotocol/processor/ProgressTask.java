/*
 * Moves a count of bytes sent onto the UI thread, where the processor's onProgress hook receives
 * it.
 */
package com.jallaren.antivirus.appprotocol.processor;

class ProgressTask implements Runnable {
  final BaseProcessor processor;

  final long progress;

  ProgressTask(BaseProcessor processor, long progress) {
    this.processor = processor;
    this.progress = progress;
  }

  @Override
  public void run() {
    processor.onProgress(progress);
  }
}
