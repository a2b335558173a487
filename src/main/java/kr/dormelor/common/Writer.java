/*
 * Contract for encoding string contents in a BarcodeFormat into a BitMatrix of a given size,
 * optionally with a hints table.
 */
package kr.dormelor.common;

import java.util.Hashtable;

public interface Writer {

  BitMatrix encode(String contents,
                   BarcodeFormat format,
                   int width,
                   int height) throws WriterException;

  BitMatrix encode(String contents,
                   BarcodeFormat format,
                   int width,
                   int height,
                   Hashtable hints) throws WriterException;

}
