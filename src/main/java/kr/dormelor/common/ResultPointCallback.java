/*
 * Callback that receives each possible ResultPoint a caller reports.
 */
package kr.dormelor.common;

public interface ResultPointCallback {

  void foundPossibleResultPoint(ResultPoint point);

}
