/*
 * Contract for decoding a BinaryBitmap into a Result, with an optional hints table, plus a reset
 * call.
 */
package kr.dormelor.common;

import java.util.Hashtable;

public interface Reader {

  Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException;

  Result decode(BinaryBitmap image, Hashtable hints)
      throws NotFoundException, ChecksumException, FormatException;

  void reset();

}
