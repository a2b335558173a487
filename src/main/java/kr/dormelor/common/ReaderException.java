/*
 * Abstract decode failure; fillInStackTrace returns null, so subclasses record no stack trace.
 */
package kr.dormelor.common;

public abstract class ReaderException extends Exception {

  ReaderException() {}

  public final Throwable fillInStackTrace() {
    return null;
  }

}
