package kr.dormelor.common;

/**
 * A decode failure named by Reader.decode.
 */
public final class NotFoundException extends ReaderException {
}
