/*
 * Receives a request's outcome: the response text, or an error message.
 */
package com.lorredor.xhttp;

public interface TextCallback {
  public void onSuccess(String data);

  public void onError(String e);
}
