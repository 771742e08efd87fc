/*
 * An unchecked exception for a print job that retrying cannot fix, carrying only a message.
 */
package com.calvotro.common2.printer;

/** A print job that cannot succeed by retrying, e.g. its image cannot be fetched. */
public class UnrecoverablePrintJobException extends RuntimeException {
  public UnrecoverablePrintJobException(String message) {
    super(message);
  }
}
