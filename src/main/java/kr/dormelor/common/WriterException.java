/*
 * Final checked exception for encoding failures, with or without a message.
 */
package kr.dormelor.common;

public final class WriterException extends Exception {

  public WriterException() {
    super();
  }

  public WriterException(String message) {
    super(message);
  }

}
