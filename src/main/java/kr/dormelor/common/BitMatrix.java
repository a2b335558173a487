package kr.dormelor.common;

/**
 * The matrix type that Writer.encode returns. Encoding itself is done by com.google.zxing.
 */
public final class BitMatrix {
}
