/*
 * Activity that sets no layout of its own: on first creation it opens the system camera, pointing
 * the output at a new JPEG file in app storage, and it finishes as soon as the camera returns. The
 * file path is kept in instance state, so a recreated activity still knows where the photo goes.
 * The result is RESULT_OK with the path under image_path only when the camera reported success and
 * the file is non-empty; every other outcome is RESULT_CANCELED.
 */
package com.lm.robin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lm.robin.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：调用系统相机拍照，照片写入文件，结果中以 image_path 返回文件路径
 *
 */
public class UseCameraActivity extends Activity {

    /** 返回结果中的图片路径 */
    private static final String IMAGE_PATH = "image_path";

    /**
     * Checked in onActivityResult so that results for other request codes are ignored.
     */
    private static final int REQUEST_CAPTURE = 1;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching only on a fresh start keeps a recreated activity from opening a second camera.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            // 相机在前台时本页被重建：相机仍在拍，照片写入原来的文件
            imagePath = savedInstanceState.getString(IMAGE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IMAGE_PATH, imagePath);
    }

    /** 打开系统相机 */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture intent, the activity cancels at once instead of failing
        // in startActivityForResult.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.general_no_camera_app, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        File file = createImageFile();
        imagePath = file.getAbsolutePath();
        // The camera writes the full-size image to this file instead of returning only a thumbnail
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** 照片文件：优先放在外部存储的图片目录 */
    private File createImageFile() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            // Falls back to internal storage when external storage is not mounted or its directory
            // is unavailable.
            dir = new File(getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names are unique only to the second; the fixed locale keeps the date format and digits
        // the same on every device.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A missing or zero-length file counts as cancelled even when the camera reported
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && new File(imagePath).length() > 0) {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, imagePath);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
