/*
 * Groups the ZXing formats into three fixed EnumSets by barcode family.
 */
package com.syrenia.zxing.client;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The barcode formats the decoder looks for, by family.
 */
final class DecodeFormatManager
{
  /**
   * The ten one-dimensional families, including the EAN and UPC product codes.
   */
  static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
      BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
      BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14);
  static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
  static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

  /**
   * Not instantiable; only the constants are meant for use.
   */
  private DecodeFormatManager()
  {
  }
}
