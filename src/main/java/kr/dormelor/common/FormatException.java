package kr.dormelor.common;

/**
 * A decode failure named by Reader.decode.
 */
public final class FormatException extends ReaderException {
}
