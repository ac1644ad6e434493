/*
 * Reports the outcome of an upload: a filename on success, a message on failure.
 */
package com.evravan.jfpassport.interfaces;

public interface OnFileUploadedListener {

    void onFileUploaded(String filename);

    void onFileUploadedFail(String message);

}
