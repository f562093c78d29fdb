// Stand-in for the czxing camera scanner library (a camera device, not servable here): barcode formats.
package me.devilsen.czxing.code;

public enum BarcodeFormat {
    QR_CODE,
    CODE_128,
    EAN_13
}
