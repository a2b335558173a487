package kr.dormelor.common;

/**
 * The image type that Reader.decode takes. Decoding itself is done by com.google.zxing.
 */
public final class BinaryBitmap {
}
