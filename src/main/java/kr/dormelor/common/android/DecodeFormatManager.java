package kr.dormelor.common.android;

import android.content.Intent;

import java.util.Vector;

import kr.dormelor.common.BarcodeFormat;

/**
 * Reads the formats a SCAN intent asks for: its "SCAN_FORMATS" extra, names separated by commas.
 */
final class DecodeFormatManager {

  private DecodeFormatManager() {
  }

  /**
   * The formats the intent names, or null when it names none, which lets every format through.
   */
  static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
    String names = intent.getStringExtra("SCAN_FORMATS");
    if (names == null) {
      return null;
    }
    Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
    for (String name : names.split(",")) {
      formats.add(BarcodeFormat.valueOf(name.trim()));
    }
    return formats;
  }

}
