/*
 * Reads barcodes and QR codes from camera preview frames and acts on the first one found. initData
 * starts a background decode thread; onResume opens the camera and onPause releases it. The
 * preview starts once both the camera and the surface exist, from whichever of openCamera or
 * surfaceCreated comes second. onPreviewFrame sends at most one frame at a time to the decode
 * thread, and the result comes back on the UI thread. The first text found goes to onResult, which
 * opens a product or a search and closes the screen.
 */
package com.ixvenor.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.SearchObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;

/**
 * 扫一扫：用相机预览帧识别条码/二维码。商品链接（.../goods/content/{id}.html）打开该商品，
 * 其余内容作为关键词搜索商品；随后关闭本页。没有相机时只显示提示。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView preview;
    private TextView hint;

    private Camera camera;
    /**
     * The surface can be created before or after the camera opens, so both sides check it before
     * starting the preview.
     */
    private boolean hasSurface = false;
    /**
     * A single reader, used only on the decode thread, one frame at a time.
     */
    private MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * 正在识别一帧时丢弃新帧；识别成功后不再识别。
     */
    private boolean decoding = false, done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.capture_action_bar);
        preview = findViewById(R.id.capture_preview);
        hint = findViewById(R.id.capture_hint);
    }

    @Override
    protected void initData() {
        super.initData();
        bar.setTitle(getString(R.string.views_scan_title));
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so it is free while the screen is away and
        // reopened on resume.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending decodes are dropped; one already running still posts back, where the isFinishing
        // check stops onResult.
        decodeThread.quit();
        super.onDestroy();
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; a camera that is busy or refused throws RuntimeException.
            if (Camera.getNumberOfCameras() > 0) {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            hint.setText(R.string.views_scan_no_camera);
            return;
        }
        hint.setText(R.string.views_scan_hint);
        Camera.Parameters params = camera.getParameters();
        // The focus mode is set only when the device lists it, because setParameters throws for an
        // unsupported mode.
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        // 竖屏显示
        camera.setDisplayOrientation(90);
        // On a resume the surface may already exist, so surfaceCreated will not be called again.
        if (hasSurface) {
            startPreview(preview.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // A failure is only logged; the hint stays but no preview or frames appear.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next openCamera waits for surfaceCreated before starting the preview.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while one is being decoded, or after a result, are dropped.
        if (decoding || done) {
            return;
        }
        decoding = true;
        // The size is read here on the main thread, because by the time the decode runs the camera
        // may already be released.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // setPreviewCallback gives a new array for each frame, so handing data to another thread
        // needs no copy.
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        // A result that comes back after done is set, or while the screen is
                        // finishing, is ignored.
                        if (text != null && !done && !isFinishing()) {
                            done = true;
                            onResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别一帧 NV21 预览图的亮度部分。预览帧为横向，竖屏时先顺时针转 90 度。
     *
     * @return 识别出的内容，没有时为 null
     */
    private String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are read. Pixel (x, y) moves to
        // row x, column height-1-y; e.g. width 4 and height 2 put data[0] at rotated[1], in a
        // frame 2 wide and 4 tall.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        // Width and height are swapped for the rotated frame; the whole frame is used and not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                0, 0, height, width, false);
        try {
            // No hints are set on the reader, so it tries every format it supports.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears the reader's state before the next frame.
            reader.reset();
        }
    }

    /**
     * 商品链接打开商品，其余内容搜索商品，然后关闭扫描页。
     */
    private void onResult(String text) {
        StartUtil start = new StartUtil(this);
        if (text.contains("goods/content/") && text.contains("html")) {
            // ".../goods/content/123.html" 中 "123.html" 的点前部分为商品 id
            String id = null;
            for (String part : text.split("/")) {
                if (part.contains("html")) {
                    id = part.split("\\.")[0];
                }
            }
            try {
                NavigationObject.GoodsItem goodsItem = new NavigationObject.GoodsItem();
                goodsItem.setId(Integer.valueOf(id));
                goodsItem.setImageSpec("");
                start.setSerializable(goodsItem);
                start.startActivity(ProductActivity.class);
                finish();
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        SearchObject item = new SearchObject();
        item.setKeyWord(text);
        item.setTitle(getString(R.string.search));
        start.setSerializable(item);
        start.startActivity(ProductListActivity.class);
        // Closing the scan screen means Back returns to the screen the scan was started from.
        finish();
    }
}
