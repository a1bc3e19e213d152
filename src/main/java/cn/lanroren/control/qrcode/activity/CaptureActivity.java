/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only when both the
 * camera and the surface exist, whichever arrives last; hasSurface tracks the surface side. Each
 * preview frame reaches onPreviewFrame, where its luminance plane is binarized and decoded; a
 * frame with no code is dropped and the next one is tried.
 */
package cn.lanroren.control.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import cn.lanroren.control.R;

/**
 * Scans a code with the back camera. Every preview frame (NV21) is decoded with zxing; the first
 * code found is returned to the caller as the "result" extra with RESULT_OK. Leaving without a
 * code returns RESULT_CANCELED and no data. The caller holds the camera permission.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null while paused or after opening failed.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    /**
     * One reader serves all frames and is reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.control_capture_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened, so both cases end in the same error path.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.control_camera_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The list of focus modes can be null; without continuous focus the camera's default focus
        // mode is kept.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        // Frames arrive on the thread that opened the camera, here the main thread.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, R.string.control_camera_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Whichever of this and onResume runs second is the one that starts the preview.
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can keep arriving after finish() until onPause, so the result is not set twice.
        if (isFinishing() || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The first width × height bytes of an NV21 frame are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code was found in this frame; the next frame is tried.
            return;
        } finally {
            reader.reset();
        }
        Intent intent = new Intent();
        // The caller reads the decoded text under the "result" key.
        intent.putExtra("result", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
