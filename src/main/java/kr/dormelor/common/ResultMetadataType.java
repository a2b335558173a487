package kr.dormelor.common;

/**
 * Kinds of metadata a decode may carry beside its text.
 */
public enum ResultMetadataType {
  ISSUE_NUMBER, SUGGESTED_PRICE, ERROR_CORRECTION_LEVEL, POSSIBLE_COUNTRY
}
