package kr.dormelor.common;

/**
 * The formats a SCAN intent may ask for; each name matches com.google.zxing.BarcodeFormat,
 * which decodes them.
 */
public enum BarcodeFormat {
  QR_CODE, DATA_MATRIX, UPC_A, UPC_E, EAN_8, EAN_13, CODE_39, CODE_128, ITF
}
