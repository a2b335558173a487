/*
 * Two identity-compared hint keys; the private constructor blocks any other instances.
 */
package kr.dormelor.common;

public final class EncodeHintType {

  public static final EncodeHintType ERROR_CORRECTION = new EncodeHintType();

  public static final EncodeHintType CHARACTER_SET = new EncodeHintType();

  private EncodeHintType() {}

}
