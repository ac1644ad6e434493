/*
 * Takes the visitor's photo and uses it to finish the check-in. After the capture tap,
 * onPictureTaken turns the snapshot into a bitmap, shows it in the preview and swaps the capture
 * button for cancel and OK. OK writes the held picture to a JPEG in the app's external files
 * folder and uploads it with AwsFileUploader. It then calls visitor_add with the details passed in
 * as arguments and, on success, opens SummeryFragment. The camera facing comes from a saved
 * preference, and the camera opens in onResume and closes in onPause. A shutter sound plays only
 * when the ringer is in normal mode.
 */
package com.evravan.jfpassport.fragment;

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
import androidx.annotation.Nullable;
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

public class PhotoClick extends Fragment {

    private View view;
    private BlurView blurView;
    private CameraView cam_view;
    private HomeActivityViewModel homeActivityViewModel;
    private PrefManager pref;
    private ImageView preview;
    /**
     * Either the capture button alone is shown, or cancel and OK together; onBitmapReady and the
     * cancel tap switch between the two states.
     */
    private FloatingActionButton photo_cancel_btn,photo_ok_btn,photo_click_btn;
    /**
     * Set only once the preview bitmap is shown; cleared when OK is tapped and again when the
     * upload succeeds or fails.
     */
    private PictureResult pictureResult;
    private TextView company_title;
    private String imageName;
    private MediaActionSound sound;
    private String purpose_id, purpose_name,countryCode,countryNameCode,mobile_no,name,company_name,purpose_detail;
    /**
     * These defaults survive only when there are no arguments, because newInstance always writes
     * both keys.
     */
    private String emp_id="-1",emp_name="";
    /**
     * The country codes are stored under "cc" and "ccn"; onCreateView reads them back under the
     * same keys.
     */
    public static PhotoClick newInstance(String purpose_id, String purpose_name,String countryCode,String countryNameCode,String mobile_no,String name,String company_name,String emp_id,String emp_name,String purpose_detail) {
        PhotoClick fragment = new PhotoClick();
        Bundle args = new Bundle();
        args.putString("purpose_id", purpose_id);
        args.putString("purpose_name", purpose_name);
        args.putString("cc", countryCode);
        args.putString("ccn", countryNameCode);
        args.putString("mobile_no", mobile_no);
        args.putString("name", name);
        args.putString("company_name", company_name);
        args.putString("emp_id", emp_id);
        args.putString("emp_name", emp_name);
        args.putString("purpose_detail", purpose_detail);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoClick() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_photo_click, container, false);

        blurView = view.findViewById(R.id.blurView);
        pref=new PrefManager();
        Common.getInstance().blurBg(getActivity(),blurView);

        // Like the other screens, this builds its own view model through the factory, so its
        // check-in state belongs to this screen.
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(HomeActivityViewModel.class);

        // Arguments are read here rather than in onCreate, so they are loaded again each time the
        // view is rebuilt.
        if (getArguments() != null) {
            purpose_id = getArguments().getString("purpose_id");
            purpose_name = getArguments().getString("purpose_name");
            countryCode = getArguments().getString("cc");
            countryNameCode = getArguments().getString("ccn");
            mobile_no = getArguments().getString("mobile_no");
            name = getArguments().getString("name");
            company_name = getArguments().getString("company_name");
            emp_id=getArguments().getString("emp_id");
            emp_name=getArguments().getString("emp_name");
            purpose_detail=getArguments().getString("purpose_detail");
        }

        company_title = view.findViewById(R.id.company_title);
        company_title.setText(purpose_name);

        cam_view=view.findViewById(R.id.cam_view);
        // Binding to this fragment lets the camera follow its lifecycle; onResume and onPause also
        // open and close it directly.
        cam_view.setLifecycleOwner(this);

        // Any saved value other than "Back", in any case, gives the front camera.
        if(pref.getPhotoCamera(getActivity()).equalsIgnoreCase("Back")) {
            cam_view.setFacing(Facing.BACK);
        } else {
            cam_view.setFacing(Facing.FRONT);
        }

        cam_view.addCameraListener(new CameraListener() {


            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);

            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();
            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);

            }

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                // Pictures that arrive while a video is recording are ignored.
                if (cam_view.isTakingVideo()) return;

                // The bitmap is decoded off the tap, and the buttons change only once it is ready;
                // by then onCreateView has assigned preview and the buttons.
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        preview.setImageBitmap(bitmap);
                        preview.setVisibility(View.VISIBLE);
                        photo_click_btn.setVisibility(View.GONE);
                        photo_cancel_btn.setVisibility(View.VISIBLE);
                        photo_ok_btn.setVisibility(View.VISIBLE);
                        pictureResult=result;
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

        preview=view.findViewById(R.id.preview);

        photo_cancel_btn=view.findViewById(R.id.photo_cancel_btn);
        photo_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel hides the preview but keeps pictureResult; OK is hidden until the next
                // shot replaces it.
                preview.setVisibility(View.GONE);
                photo_cancel_btn.setVisibility(View.GONE);
                photo_ok_btn.setVisibility(View.GONE);
                photo_click_btn.setVisibility(View.VISIBLE);
            }
        });

        photo_ok_btn=view.findViewById(R.id.photo_ok_btn);
        photo_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no picture held, for example after a failed upload has cleared it, OK does
                // nothing until a new photo is taken.
                if(pictureResult != null) {
                    // The shot is taken at the tap, so a second tap before the file is written
                    // does not write and upload it again.
                    PictureResult shot = pictureResult;
                    pictureResult = null;

                    // A company code "ABC" at time 12345 ms gives "ABC_VisitorImage_12345.jpeg";
                    // the millisecond stamp keeps names apart between shots.
                    imageName = new PrefManager().getLoginData(getActivity(),"company_code") + "_VisitorImage_" + System.currentTimeMillis() + ".jpeg";

                    // getExternalFilesDir(null) is the app's own external folder.
                    File photo = new File(getActivity().getExternalFilesDir(null), imageName);
                    shot.toFile(photo, new FileCallback() {
                        @Override
                        public void onFileReady(@Nullable File file) {

                            // This loader is hidden either when the upload fails or when
                            // visitor_add answers.
                            AlertDialog dialog=Common.getInstance().showLoader(getActivity(),"Checking-in");

                            Logger.d("click image",imageName);

                            // The upload sends the local file under "visitor_img"; the name the
                            // uploader returns, not imageName, is what gets stored with the
                            // visitor.
                            new AwsFileUploader(getActivity(), "visitor_img", photo, new OnFileUploadedListener() {
                                @Override
                                public void onFileUploaded(String filename) {

                                    Logger.d("click image uploaded",filename);

                                    // The visitor is recorded with the uploaded file name plus
                                    // every value passed in through newInstance.
                                    homeActivityViewModel.visitor_add(getActivity(),name,filename,countryCode,mobile_no,company_name,purpose_id,purpose_name,purpose_detail,emp_id,emp_name);

                                    // This observer follows this fragment, so an answer that comes
                                    // while it is paused is delivered when it resumes.
                                    homeActivityViewModel.getIsVisitorAdded().observe(PhotoClick.this, new Observer<Boolean>() {
                                        @Override
                                        public void onChanged(Boolean aBoolean) {

                                            // A false result only hides the loader, leaving the
                                            // preview up with nothing held to resend.
                                            if(aBoolean){
                                                String visitor_id=homeActivityViewModel.getVisitor_id();

                                                // The summary gets the new log and visitor ids and
                                                // the uploaded file name for display.
                                                BaseFragment.openFragment(SummeryFragment.newInstance(homeActivityViewModel.getVisitor_log_id(),visitor_id,filename,name,company_name,countryCode,mobile_no,purpose_name,emp_name), "left_to_right");

                                            }

                                            Common.getInstance().hideLoader(dialog);
                                        }
                                    });
                                    pictureResult=null;
                                }

                                @Override
                                public void onFileUploadedFail(String errorMessage) {

                                    Common.getInstance().hideLoader(dialog);

                                    Logger.d("file upload error",errorMessage);

                                    // The uploader's own message is shown to the user.
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                                    pictureResult=null;
                                }
                            });

                        }
                    });
                }


            }
        });

        photo_click_btn=view.findViewById(R.id.photo_click_btn);

        photo_click_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter sound plays before the snapshot; the result comes back through
                // onPictureTaken.
                shootSound();
                cam_view.takePictureSnapshot();
            }
        });

        ImageButton back_btn=view.findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                BaseFragment.closeFragment();
            }
        });

        ImageButton close_btn=view.findViewById(R.id.close_btn);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                ((HomeActivity)getActivity()).closeAllFragments();
            }
        });


        // All three action buttons get a white tint.
        photo_cancel_btn.setColorFilter(getResources().getColor(R.color.white));
        photo_ok_btn.setColorFilter(getResources().getColor(R.color.white));
        photo_click_btn.setColorFilter(getResources().getColor(R.color.white));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens only when closed, so a resume after a camera that is still open does nothing.
        if (!cam_view.isOpened())
            cam_view.open();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cam_view.isOpened())
            cam_view.close();

        // On pause, drops observers owned by the host activity on the visitor-added result, once a
        // view model and that LiveData exist.
        if(homeActivityViewModel != null && homeActivityViewModel.getIsVisitorAdded() != null){
            homeActivityViewModel.getIsVisitorAdded().removeObservers(getActivity());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Only the normal ringer mode plays the shutter; silent and vibrate stay quiet.
     */
    private void shootSound()
    {
        AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (mgr.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                //Silent
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // one player for the screen, released when it is destroyed
                if (sound == null) sound = new MediaActionSound();
                sound.play(MediaActionSound.SHUTTER_CLICK);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                //Silent
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound player if a shot ever created it.
        if (sound != null) sound.release();
    }
}
