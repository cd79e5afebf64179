/*
 * Runs a scan loop in which the camera is opened once the surface exists and camera permission is
 * held, and each preview frame is requested one at a time through mRequestFrame on the main
 * handler. onPreviewFrame either requests the next frame or, once a code is read, sets mHandling
 * and sends it to the presenter. While mHandling is set, no further frames are requested. The
 * presenter's success callbacks finish the screen, and a failure or a dismissed dialog clears
 * mHandling and restarts frame requests after a pause. closeCamera cancels any pending request
 * before releasing the camera, so no callback reaches a released camera.
 */
package com.telridex.tjxapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.ScanQRCodePresenter;
import com.telridex.tjxapp.mvp.view.ScanQRCodeView;
import com.telridex.tjxapp.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans a QR code with the camera (zxing) and hands it on: with "type" BodyTest, as a body-fat
 * scale's record for "studentId" (then its details open); otherwise as a student's code to add
 * (the student comes back as the "student" extra of RESULT_OK). A refused code or a failed
 * request resumes the scan.
 */
public class ScanQRCodeActivity extends BaseMVPActivity<ScanQRCodeView, ScanQRCodePresenter>
        implements ScanQRCodeView, SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the camera permission prompt answered in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * One reader is reused for every frame, which is why it is reset after each decode attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Every frame request is posted here, so mRequestFrame always runs on the main thread, and
     * closeCamera can cancel all pending requests in one call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True from the moment a code is read until the request for it ends; it stops new frames from
     * being requested.
     */
    private boolean mHandling;
    private Type mType;
    private String mStudentId;

    /**
     * Asks for exactly one preview frame, and only while the camera is open and no code is being
     * handled; a one-shot callback must be set again for every frame.
     */
    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && !mHandling) {
                mCamera.setOneShotPreviewCallback(ScanQRCodeActivity.this);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TitleBar) findViewById(R.id.titlebar)).setTitleText("扫一扫");
        // When "type" is absent this is null, and a read code is treated as a student to add.
        mType = (Type) getIntent().getSerializableExtra("type");
        mStudentId = getIntent().getStringExtra("studentId");
        ((SurfaceView) findViewById(R.id.scan_qrcode_surface)).getHolder().addCallback(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so a permission granted later can still open the camera on this
        // surface.
        mHolder = holder;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The camera opens from onRequestPermissionsResult once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops a late permission grant from opening the camera on a surface
        // that is gone.
        mHolder = null;
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer other than a grant, including an empty result array, closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mHolder != null) {
                openCamera();
            }
        } else {
            toast("没有相机权限");
            finish();
        }
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; that case goes through the same failure path as an exception.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only if the device lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // This rotates only what is shown on screen; the frames passed to onPreviewFrame keep
            // the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Starts the frame loop once the preview is running.
            mHandler.post(mRequestFrame);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            toast("无法打开相机");
            finish();
        }
    }

    private void closeCamera() {
        // Removing queued requests first means none can run against a camera that is about to be
        // released.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The default preview format, NV21, stores luminance in its first width×height bytes, and
        // that is the part PlanarYUVLuminanceSource reads; e.g. a 1280×720 preview uses the first
        // 921,600 bytes over the full frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = null;
        try {
            code = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Runs whether or not a code was found, so the reader's state never carries into the
            // next frame.
            mReader.reset();
        }
        if (code == null) {
            // No code in this frame: the next frame is asked for 200 ms later, so at most about
            // five frames a second are examined.
            mHandler.postDelayed(mRequestFrame, 200);
            return;
        }
        // Set before the request starts so mRequestFrame stays idle until resumeScan clears it.
        mHandling = true;
        showProgressDialog();
        // Only BodyTest sends the code together with mStudentId; a null or any other type adds a
        // student.
        if (mType == Type.BodyTest) {
            mPresenter.addBodyTest(mStudentId, code);
        } else {
            mPresenter.addStudent(code);
        }
    }

    @Override
    public void scanStudentSuccess(Student student) {
        toast("添加成功");
        EventBus.getDefault().post(new EventBusBean(EventBusBean.Type.Student));
        // The added student is returned to the caller as the "student" extra.
        setResult(RESULT_OK, new Intent().putExtra("student", student));
        finish();
    }

    @Override
    public void scanBodyTestSuccess(String dataId) {
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.BodyTestInfo));
        // The details screen replaces this one, opened with the dataId the request returned.
        startActivity(new Intent(mContext, BodyTestDetailsActivity.class).putExtra("dataId", dataId));
        finish();
    }

    @Override
    public void scanFailed(String message) {
        // Any message was already shown elsewhere; this only restarts the scan.
        resumeScan();
    }

    /**
     * Called when a request ends in any way (a success finishes this screen first).
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Because this also runs when a request fails, resumeScan's guard keeps a failure that
        // calls both scanFailed and dismissDialog from scheduling two restarts.
        resumeScan();
    }

    /**
     * The message (server's or network's) was shown already; the scan resumes after a pause, so
     * the same code is not sent again at once.
     */
    private void resumeScan() {
        // Acts only once per read code: the first caller clears the flag, and a second caller
        // finds it false. The 2000 ms pause keeps the camera from re-reading the same code at
        // once.
        if (mHandling) {
            mHandling = false;
            mHandler.postDelayed(mRequestFrame, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera even if surfaceDestroyed has not run.
        closeCamera();
        super.onDestroy();
    }

    public enum Type {
        BodyTest
    }
}
