/*
 * Pairs a printer model's display name with its int constant. The sole constructor sets both
 * fields, so the field defaults are always overwritten.
 */
package com.evravan.jfpassport.model;

public class PrinterModels {
    private String modelName = "";
    private int modelConstant = 0;

    public PrinterModels(String modelName, int modelConstant) {
        this.modelName = modelName;
        this.modelConstant = modelConstant;
    }

    public String getModelName() {
        return modelName;
    }

    public int getModelConstant() {
        return modelConstant;
    }
}
