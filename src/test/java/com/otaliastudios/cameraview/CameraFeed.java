package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;

/** The camera is a device: a test hands a JPEG picture to a CameraView's listeners the way the camera engine does. */
public class CameraFeed {
    public static void takePicture(CameraView view) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.isSnapshot = true;
        stub.size = new Size(32, 32);
        stub.facing = Facing.FRONT;
        stub.format = PictureFormat.JPEG;
        stub.data = jpeg.toByteArray();
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
