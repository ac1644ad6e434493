/*
 * Runs a camera screen that captures a delivery snapshot, shows it as a preview, and on
 * confirmation writes it to a JPEG, uploads it, records the delivery through the view model, then
 * opens the summary screen. Values from newInstance travel through the fragment arguments into
 * fields, and from there to add_delivery and the summary. A capture starts at the click button,
 * arrives in the camera listener that onResume registers, becomes a preview bitmap and is stored
 * in pictureResult, and the ok button then takes it. The front or back choice is read from
 * preferences and saved back, so the next visit opens the same camera.
 */
package com.evravan.jfpassport.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.AwsFileUploader;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.interfaces.OnFileUploadedListener;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import eightbitlab.com.blurview.BlurView;

import java.io.File;

public class DeliveryPhotoClick extends Fragment {

    private View view;
    private BlurView blurView;
    private PrefManager pref;
    private FloatingActionButton photo_cancel_btn;
    private FloatingActionButton photo_ok_btn;
    private FloatingActionButton photo_click_btn;
    private CameraView cam_view;
    private ImageView preview;
    /**
     * Holds the shot whose preview is on screen; it is null until a bitmap is ready and is reset
     * on the ok tap and in both upload callbacks.
     */
    private PictureResult pictureResult;
    /**
     * Rebuilt on each confirmation and read later inside the file callback for logging.
     */
    private String imageName;
    private HomeActivityViewModel homeActivityViewModel;
    private TextView company_title;

    private String purpose_id;
    private String purpose_name;
    private String purpose_shortCode;
    /**
     * These defaults last only when the fragment has no arguments; with arguments, each field
     * takes the passed value, which may be null.
     */
    private String emp_id = "-1";
    private String emp_name = "";
    private String courier_id = "-1";
    private String courier_name = "";
    private String vendor_id = "-1";
    private String vendor_name = "";

    private ImageButton ib_switch_camera;
    /**
     * Mirrors the facing set on cam_view: it is seeded from preferences in onCreateView and
     * flipped by the switch button.
     */
    private boolean isFrontCamera = true;
    /**
     * Kept so that a quick second switch cancels the previous message instead of queuing another.
     */
    private Toast toast = null;
    private MediaActionSound sound;



    /**
     * Packing the values into the arguments bundle lets them survive the fragment being recreated
     * by the framework, unlike constructor fields.
     */
    public static DeliveryPhotoClick newInstance(String purpose_id, String purpose_name, String purpose_shortCode, String emp_id, String emp_name, String courier_id, String courier_name, String vendor_id, String vendor_name) {
        DeliveryPhotoClick frag = new DeliveryPhotoClick();
        Bundle args = new Bundle();
        args.putString("purpose_id", purpose_id);
        args.putString("purpose_name", purpose_name);
        args.putString("purpose_shortCode", purpose_shortCode);
        args.putString("emp_id", emp_id);
        args.putString("emp_name", emp_name);
        args.putString("courier_id", courier_id);
        args.putString("courier_name", courier_name);
        args.putString("vendor_id", vendor_id);
        args.putString("vendor_name", vendor_name);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_delivery_photo_click, container, false);
        blurView = view.findViewById(R.id.blurView);
        pref = new PrefManager();
        Common.getInstance().blurBg(getActivity(), blurView);
        if (getArguments() != null)
        {
            purpose_id = getArguments().getString("purpose_id");
            purpose_name = getArguments().getString("purpose_name");
            purpose_shortCode = getArguments().getString("purpose_shortCode");
            emp_id = getArguments().getString("emp_id");
            emp_name = getArguments().getString("emp_name");
            courier_id = getArguments().getString("courier_id");
            courier_name = getArguments().getString("courier_name");
            vendor_id = getArguments().getString("vendor_id");
            vendor_name = getArguments().getString("vendor_name");
        }

        // AndroidViewModelFactory.create builds a new instance on each call, so this fragment
        // holds its own view model rather than one kept in the activity's ViewModelStore.
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(HomeActivityViewModel.class);
        company_title = view.findViewById(R.id.company_title);
        company_title.setText(purpose_name);

        cam_view = view.findViewById(R.id.cam_view);
        // Binding the camera to this fragment's lifecycle lets the library open and close it with
        // the fragment, alongside the explicit calls in onResume and onPause.
        cam_view.setLifecycleOwner(this);

        // Only a stored value equal to "Back", in any case, selects the back camera, while "Front"
        // or any other string selects the front one; the stored value must not be null here.
        if (pref.getDeliveryCamera(getActivity()).equalsIgnoreCase("Back")){
            cam_view.setFacing(Facing.BACK);
            isFrontCamera = false;
        } else {
            cam_view.setFacing(Facing.FRONT);
            isFrontCamera = true;
        }

        preview = view.findViewById(R.id.preview);
        // Hidden until a capture's bitmap is ready, so the live camera feed shows through.
        preview.setVisibility(View.GONE);

        photo_cancel_btn = view.findViewById(R.id.photo_cancel_btn);
        photo_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Returns to capture mode; pictureResult is left set, but the ok button is hidden
                // until the next capture replaces it.
                preview.setVisibility(View.GONE);
                photo_cancel_btn.setVisibility(View.GONE);
                photo_ok_btn.setVisibility(View.GONE);
                photo_click_btn.setVisibility(View.VISIBLE);
            }
        });

        photo_ok_btn = view.findViewById(R.id.photo_ok_btn);
        photo_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // pictureResult is set only after the preview bitmap is ready, so tapping ok
                // before a capture completes does nothing. It is taken and cleared at the tap,
                // which stops a second tap from writing and uploading the same picture again.
                if (pictureResult != null)
                {
                    PictureResult shot = pictureResult;
                    pictureResult = null;

                    // For example, company code "ABC" at millisecond 123 gives
                    // "ABC_DeliveryImage_123.jpeg", so two confirmations in different milliseconds
                    // never share a name.
                    imageName = new PrefManager().getLoginData(getActivity(), "company_code") + "_DeliveryImage_" + System.currentTimeMillis() + ".jpeg";
                    // The app-specific external directory needs no storage permission.
                    File photo = new File(getActivity().getExternalFilesDir(null), imageName);

                    // toFile writes the JPEG off the main thread and calls back once the file is
                    // complete, so the upload begins only after the bytes are on disk.
                    shot.toFile(photo, new FileCallback() {
                        @Override
                        public void onFileReady(File file)
                        {

                            // The loader appears only once the file exists, and it is hidden on
                            // upload failure or when the delivery result arrives.
                            AlertDialog alertDialog = Common.getInstance().showLoader(getActivity(), "Please Wait");

                            Logger.d("click image", imageName);

                            // Uploads under the "delivery_img" key, the same folder the summary
                            // screen builds its image URL from; the name returned on success is
                            // what gets recorded and shown.
                            new AwsFileUploader(getActivity(), "delivery_img", photo, new OnFileUploadedListener()
                            {
                                @Override
                                public void onFileUploaded(String fileName)
                                {
                                    Logger.d("DeliveryPhotoClick : ", "clicked image uploaded : " + fileName);

                                    // Records the delivery with the uploaded file name and the
                                    // employee, courier and vendor values received in the
                                    // arguments.
                                    homeActivityViewModel.add_delivery(getActivity(), fileName, emp_id, emp_name, courier_id, courier_name, vendor_id, vendor_name);

                                    // A new observer is attached on every successful upload and is
                                    // never removed. It is tied to the activity, but each
                                    // add_delivery makes a new LiveData, so it fires only for its own.
                                    homeActivityViewModel.getIsDeliveryAdded().observe(getActivity(), new Observer<Boolean>() {
                                        @Override
                                        public void onChanged(Boolean isAdded) {
                                            if (isAdded){
                                                // Navigation happens only on a true result, while
                                                // the loader is hidden for either value.
                                                BaseFragment.openFragment(DeliverySummeryFragment.newInstance(purpose_name, fileName, emp_name, courier_name, vendor_name),"left_to_right");
                                            }
                                            Common.getInstance().hideLoader(alertDialog);
                                        }
                                    });
                                    pictureResult = null;
                                }

                                @Override
                                public void onFileUploadedFail(String error)
                                {
                                    Common.getInstance().hideLoader(alertDialog);
                                    Logger.d("file upload error", error);
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                                    pictureResult = null;
                                }
                            });
                        }
                    });
                }

            }
        });

        photo_click_btn = view.findViewById(R.id.photo_click_btn);
        photo_click_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The sound plays before the snapshot call; the result arrives later in
                // onPictureTaken of the listener added in onResume, not here.
                shootSound();
                cam_view.takePictureSnapshot();
            }
        });

        ImageButton back_btn = view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pops only this screen, whereas the close button clears the whole stack through
                // the host activity, which must be a HomeActivity for the cast to hold.
                BaseFragment.closeFragment();
            }
        });

        ImageButton close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((HomeActivity) getActivity()).closeAllFragments();
            }
        });

        // Tints the three action icons white regardless of the drawable's own colour.
        photo_cancel_btn.setColorFilter(getResources().getColor(R.color.white));
        photo_ok_btn.setColorFilter(getResources().getColor(R.color.white));
        photo_click_btn.setColorFilter(getResources().getColor(R.color.white));

        ib_switch_camera = view.findViewById(R.id.ib_switch_camera);
        ib_switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous toast is cancelled first, so rapid taps show only the latest camera
                // name.
                if (toast != null){
                    toast.cancel();
                }
                if (isFrontCamera){
                    isFrontCamera = false;
                    cam_view.setFacing(Facing.BACK);
                    toast = Toast.makeText(getContext(),"Switched to Back Camera", Toast.LENGTH_SHORT);
                    toast.show();
                    // Saving the choice makes the next visit's onCreateView open this same camera.
                    pref.setDeliveryCamera(getActivity(), "Back");
                } else {
                    isFrontCamera = true;
                    cam_view.setFacing(Facing.FRONT);
                    toast = Toast.makeText(getContext(),"Switched to Front Camera", Toast.LENGTH_SHORT);
                    toast.show();
                    pref.setDeliveryCamera(getActivity(), "Front");
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cam_view != null){
            // A listener is added on every resume; onPause clears them all.
            cam_view.addCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened(@NonNull CameraOptions options) {
                    super.onCameraOpened(options);
                }

                @Override
                public void onCameraClosed() {
                    super.onCameraClosed();
                }

                @Override
                public void onCameraError(@NonNull CameraException exception) {
                    super.onCameraError(exception);
                }

                @Override
                public void onPictureTaken(@NonNull PictureResult result) {
                    super.onPictureTaken(result);
                    // Snapshots taken while a video is recording are ignored.
                    if (cam_view.isTakingVideo()){
                        return;
                    }

                    // The bitmap is decoded asynchronously; the buttons swap and pictureResult is
                    // set only in the callback, so a result that never decodes leaves the screen
                    // in capture mode.
                    result.toBitmap(new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            preview.setImageBitmap(bitmap);
                            preview.setVisibility(View.VISIBLE);
                            photo_click_btn.setVisibility(View.GONE);
                            photo_cancel_btn.setVisibility(View.VISIBLE);
                            photo_ok_btn.setVisibility(View.VISIBLE);
                            pictureResult = result;
                        }
                    });

                }

                @Override
                public void onAutoFocusStart(@NonNull PointF point) {
                    super.onAutoFocusStart(point);
                }

                @Override
                public void onAutoFocusEnd(boolean successful, @NonNull PointF point) {
                    super.onAutoFocusEnd(successful, point);
                }
            });
        }

        // Opens the camera only if the lifecycle binding has not already done so, and hides any
        // stale preview so the live feed is visible after returning.
        if (!cam_view.isOpened()){
            preview.setVisibility(View.GONE);
            cam_view.open();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners and frame processors are cleared on every pause, as onResume adds the listener
        // again; the lifecycle-bound camera may be closed already.
        cam_view.clearCameraListeners();
        cam_view.clearFrameProcessors();
        if (cam_view.isOpened()) {
            cam_view.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any keyboard left open by the previous screen, using this fragment's window token,
        // which exists only after onCreateView has returned a view.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void shootSound(){
        AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The shutter sound plays only in normal ringer mode, so silent and vibrate modes skip it.
        if (mgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // one player for the screen, released when it is destroyed
            if (sound == null) sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound player if one was ever created; no sound plays after this.
        if (sound != null) sound.release();
    }
}
