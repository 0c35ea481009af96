/*
 * Receives a processor's outcome: 0 for a handled reply, 1 for a failure.
 */
package com.jallaren.antivirus.appprotocol.processor;

public interface ResultCallback {
  public void onResult(int code);
}
