/*
 * An IOException that only passes a message and cause to its superclass, plus a public data string
 * its constructors leave unset.
 */
package io.shaded.socket.utf8;

import java.io.IOException;

public class UTF8Exception extends IOException {

  public String data;

  // constructors

  public UTF8Exception() {
    super();
  }

  public UTF8Exception(String message) {
    super(message);
  }

  public UTF8Exception(String message, Throwable cause) {
    super(message, cause);
  }

  public UTF8Exception(Throwable cause) {
    super(cause);
  }

}
