/*
 * onCreate creates the target file and opens a camera app that writes straight into it.
 * onActivityResult checks the file, has Luban compress it off the UI path, then fills ActHome's
 * static fields and finishes. photoFile is kept in the saved state, so the result still finds the
 * file if the activity is recreated while the camera is open. Subclasses choose the camera by
 * overriding useFrontCamera.
 */
package com.calmeto.making.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calmeto.utils.CameraUtils;

import java.io.File;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

/**
 * Takes one photo with the device's back camera into a new file, compresses it (at most 500 KB)
 * and hands it to ActHome's open punch dialog through ActHome.imageStoragePath,
 * compressedImageFile, isSelfieTaken and ivSelfieImage, then finishes.
 */
public class ActCamera extends AppCompatActivity {

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final String KEY_PHOTO_PATH = "photoPath";

    /**
     * The full-size capture is read from this file and not from the result intent, because
     * EXTRA_OUTPUT sends the image to this file.
     */
    private File photoFile;

    /** False: the back camera; ActFrontCamera asks for the front one. */
    protected boolean useFrontCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the path is restored and no second camera is launched, since the pending
        // result still arrives.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            photoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
            return;
        }
        photoFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
        if (photoFile == null) {
            Toast.makeText(this, "Unable to create the photo file..!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is shared through a content URI from CameraUtils, and the flag below lets the
        // camera app write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The capture intent has no standard camera-choice field, so the facing is sent as extra
        // keys; a camera app that ignores them opens its default camera.
        if (useFrontCamera()) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        }
        try {
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app found..!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            return;
        }
        // A cancelled capture, or an OK result with an empty file, finishes without touching
        // ActHome.
        if (resultCode != RESULT_OK || photoFile == null || photoFile.length() == 0) {
            finish();
            return;
        }
        // The uncompressed original's path, used below to refresh the gallery.
        final String rawPath = photoFile.getAbsolutePath();
        // Compression is asynchronous; the activity finishes only in one of the two callbacks
        // below.
        Luban.compress(this, photoFile).setMaxSize(500).putGear(Luban.CUSTOM_GEAR).launch(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // The file and path are set before isSelfieTaken becomes true, so anything reading
                // that flag finds both already filled.
                ActHome.compressedImageFile = file;
                ActHome.imageStoragePath = file.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The image view can be null, in which case only the fields are set.
                if (ActHome.ivSelfieImage != null) {
                    ActHome.ivSelfieImage.setVisibility(View.VISIBLE);
                    ActHome.ivSelfieImage.setImageBitmap(bitmap);
                }
                ActHome.isSelfieTaken = true;
                CameraUtils.refreshGallery(ActCamera.this, rawPath);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // On failure ActHome is left unchanged.
                Toast.makeText(ActCamera.this, "Unable to read the photo..!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
