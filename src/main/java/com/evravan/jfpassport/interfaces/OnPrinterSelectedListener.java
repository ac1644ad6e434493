/*
 * Single callback passing a printer model name, an address and an int model constant.
 */
package com.evravan.jfpassport.interfaces;

public interface OnPrinterSelectedListener {
    void onPrinterSelect(String model, String address, int modelConstant);
}
