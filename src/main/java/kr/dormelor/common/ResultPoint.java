package kr.dormelor.common;

/**
 * A point of interest in a decoded image, the type that ResultPointCallback receives.
 */
public class ResultPoint {
}
