// Stand-in for ImagePicker 0.6.1 (not served here): takes a photo with the platform's camera (EXTRAS_TAKE_PICKERS)
// or picks one from the platform's gallery, crops it to the focus aspect and output size when crop is on, and
// returns it as an ImageItem under RESULT_CODE_ITEMS.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final int REQUEST_TAKE = 1001;
    private static final int REQUEST_PICK = 1002;
    private static final int REQUEST_PERMISSION = 1003;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_file");
            if (path != null) mCameraFile = new File(path);
        } else if (!getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void takePicture() {
        mCameraFile = newFile("camera");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Below API 21 the grant reaches the camera only through the clip data.
        intent.setClipData(ClipData.newRawUri("", uri));
        start(intent, REQUEST_TAKE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) outState.putString("camera_file", mCameraFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || requestCode == REQUEST_PICK && (data == null || data.getData() == null)) {
            finish();
            return;
        }
        final Uri picked = requestCode == REQUEST_PICK ? data.getData() : null;
        new Thread(() -> {
            File file;
            try {
                file = save(picked);
            } catch (IOException | RuntimeException e) {
                file = null;
            }
            final File result = file;
            runOnUiThread(() -> deliver(result));
        }).start();
    }

    private File newFile(String prefix) {
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /** Copies a picked image into the cache (the camera writes there itself), then crops it if asked to. */
    private File save(Uri picked) throws IOException {
        File source = mCameraFile;
        if (picked != null) {
            source = newFile("pick");
            try (InputStream in = getContentResolver().openInputStream(picked);
                 OutputStream out = new FileOutputStream(source)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        ImagePicker picker = ImagePicker.getInstance();
        return picker.isCrop() ? crop(source, picker) : source;
    }

    /** Turns the image upright, cuts the centre to the focus frame's aspect and scales it to the output size. */
    private File crop(File source, ImagePicker picker) throws IOException {
        int outX = picker.getOutPutX(), outY = picker.getOutPutY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int needed = Math.max(outX, outY);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= needed) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) throw new IOException("not an image: " + source);
        int orientation = new ExifInterface(source.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        float aspect = (float) picker.getFocusWidth() / picker.getFocusHeight();
        int w = bitmap.getWidth(), h = bitmap.getHeight(), cw = w, ch = h;
        if ((float) w / h > aspect) {
            cw = Math.round(h * aspect);
        } else {
            ch = Math.round(w / aspect);
        }
        bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        bitmap = Bitmap.createScaledBitmap(bitmap, outX, outY, true);
        File out = newFile("crop");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void deliver(File file) {
        if (file == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
