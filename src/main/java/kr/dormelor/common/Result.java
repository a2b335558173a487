package kr.dormelor.common;

/**
 * A scanned or stored text with the time it was taken. toString() gives the text alone, which
 * CaptureActivity.decode relies on.
 */
public final class Result {

  private final String text;
  private final long timestamp;

  public Result(String text, long timestamp) {
    this.text = text;
    this.timestamp = timestamp;
  }

  public String getText() {
    return text;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String toString() {
    return text;
  }

}
