/*
 * Runs front-camera photo capture for real-person verification. Once both permissions are granted,
 * startCamera binds preview, capture and analysis use cases to the activity lifecycle. A tap on
 * the shutter makes CameraX write a JPEG into the app's external pictures directory, with
 * callbacks on a single-thread executor. The file is then rewritten rotated by its EXIF angle and
 * mirrored, and shown on the main thread with retake and confirm buttons. Confirm passes the file
 * path to CommActivity.startRealCertificationResult and closes the host, and onDestroy cancels a
 * pending provider lookup and shuts the executor down.
 */
package com.calvevik.date.main.me.realcertification;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.utils.Exif;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.base.executor.TaskExecutor;
import com.google.common.util.concurrent.ListenableFuture;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 真人认证.
 */

public class RealCertificationTakePicturesFragment extends BaseDataFragment {

    private PreviewView previewView;
    private TextView cancelView;
    private TextView rephotographView;
    private TextView sureView;
    private ImageView takeView;
    private ImageView pictureView;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    /**
     * Stays null until the camera provider future resolves and binding runs, so the shutter
     * handler checks it before calling takePhoto.
     */
    private ImageCapture imageCapture;
    private Camera camera;
    private Uri photoUri;
    /**
     * Replaced on every shot after the previous file is deleted; the confirm handler reads its
     * path, and it is only visible after a save has finished.
     */
    private File photoFile;
    private ProcessCameraProvider cameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * One thread runs both the frame analyzer and the capture callbacks, so a save callback and
     * its rotation rewrite never overlap each other.
     */
    private ExecutorService executor;
    /**
     * Grant flags collected across the separate emissions of requestEach and reset once both are
     * true.
     */
    private boolean hasCameraPermission;
    private boolean hasStoragePermission;

    /**
     * Attaches an empty argument bundle; the page reads no arguments.
     */
    public static RealCertificationTakePicturesFragment newInstance() {
        Bundle fragmentArgument = new Bundle();
        RealCertificationTakePicturesFragment fragment = new RealCertificationTakePicturesFragment();
        fragment.setArguments(fragmentArgument);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_real_certification_take_picture);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void onContentReady() {
        previewView = (PreviewView) findView(R.id.previewView_real_certification);
        cancelView = (TextView) findView(R.id.tv_real_certification_cancel);
        rephotographView = (TextView) findView(R.id.tv_real_certification_rephotograph);
        sureView = (TextView) findView(R.id.tv_real_certification_sure);
        takeView = (ImageView) findView(R.id.iv_real_certification_take);
        pictureView = (ImageView) findView(R.id.iv_real_certification_picture);
        // Created here and shut down in onDestroy; startCamera and takePhoto both hand it to
        // CameraX.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void initData() {
        // The camera starts only after both of these are granted, and a denial of either closes
        // the page.
        requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finishHostActivity();
            }
        });

        takeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Taps before the camera is bound are ignored because imageCapture is still null.
                if (imageCapture != null) {
                    takePhoto();
                }
            }
        });

        // Retake only restores the shutter and hides the preview and confirm views; the old file
        // is deleted when the next shot is taken.
        rephotographView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                takeView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.GONE);
                sureView.setVisibility(View.GONE);
            }
        });

        sureView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startRealCertificationResult(requireActivity(), photoFile.getAbsolutePath());
                finishHostActivity();
            }
        });
    }

    /**
     * Cancels any lookup still pending, requests the process camera provider, and runs the binding
     * on the main thread once the future completes.
     */
    private void startCamera() {
        if (getActivity() == null) {
            return;
        }

        cancelCameraFuture();
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity());
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                // The future can complete after the view or activity is gone, so binding is
                // skipped in that case.
                if (!viewDestroyed && !isActivityUnavailable()) {
                    try {
                        preview = new Preview.Builder().build();
                        imageAnalysis = new ImageAnalysis.Builder().build();
                        imageAnalysis.setAnalyzer(executor, new ImageAnalyzer());
                        imageCapture = new ImageCapture.Builder().build();
                        //相机镜头方向
                        int cameraType = CameraSelector.LENS_FACING_FRONT;
                        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraType).build();
                        cameraProvider = cameraProviderFuture.get();
                        // Unbinding first keeps a repeated start from stacking a second set of use
                        // cases on the camera.
                        cameraProvider.unbindAll();
                        // Binding uses the activity as lifecycle owner, so the camera follows the
                        // activity rather than this fragment's view.
                        camera = cameraProvider.bindToLifecycle(requireActivity(), cameraSelector, preview, imageCapture, imageAnalysis);
                        preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    } catch (Exception e) {
                        // Any failure in building, resolving the future or binding ends up here
                        // and is reported with a toast only.
                        ToastUtils.show((Object) getString(R.string.start_camera_error));
                        e.printStackTrace();
                    }
                }
            }
        }, ContextCompat.getMainExecutor(requireContext()));//ContextCompat.getMainExecutor方法能够使我们的操作运行在主线程中。
    }

    private void cancelCameraFuture() {
        // Only a future that has not finished is cancelled; a completed one is left alone.
        if (cameraProviderFuture != null && !cameraProviderFuture.isDone()) {
            cameraProviderFuture.cancel(true);
        }
    }

    private void takePhoto() {
        // Deleting the previous shot leaves at most one photo file from this page on disk.
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
        // The name comes from System.currentTimeMillis(), so each shot gets a new path in the
        // external pictures directory.
        photoFile = new File(requireActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + System.currentTimeMillis() + ".jpg");//保存的相片
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        // CameraX is told not to mirror the saved file; the left-right mirror is applied
        // afterwards in saveRotatedPicture.
        metadata.setReversedHorizontal(false);
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata).build();
        //调用拍照方法, 传入保存相片的所有信息，以及回调
        imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                // Runs on the executor thread; it stops if the view or activity went away during
                // capture.
                if (viewDestroyed || getActivity() == null) return;
                photoUri = outputFileResults.getSavedUri();
                // getSavedUri can be null, in which case a file URI is built from photoFile.
                if (photoUri == null) {
                    photoUri = Uri.fromFile(photoFile);
                }
                try {
                    // The rotation is read from the EXIF data CameraX wrote, before
                    // saveRotatedPicture re-encodes the file from pixels.
                    int rotation = Exif.createFromFile(photoFile).getRotation();
                    saveRotatedPicture(photoFile.getAbsolutePath(), rotation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Checked again because the rewrite can take time, including a 500 ms retry sleep.
                if (viewDestroyed || getActivity() == null) {
                    return;
                }
                // View changes are posted to the main executor because this callback runs on the
                // background thread.
                TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        takeView.setVisibility(View.GONE);
                        pictureView.setVisibility(View.VISIBLE);
                        sureView.setVisibility(View.VISIBLE);
                        // photoUri points at the file that was just rewritten, so the preview
                        // shows the rotated and mirrored image.
                        Glide.with(requireActivity())
                                .load(photoUri)
                                .dontAnimate()
                                .centerCrop()
                                .into(pictureView);
                    }
                });
            }

            @Override
            public void onError(ImageCaptureException exception) {
                exception.printStackTrace();
                if (viewDestroyed || getActivity() == null) {
                    return;
                }
                // The message is resolved here, while the fragment is known to be attached, and
                // only the toast is posted to the main thread.
                final String message = getString(R.string.start_camera_error);
                TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show((Object) message);
                    }
                });
            }
        });
    }

    /**
     * Copies the first plane's remaining bytes of each frame and closes the proxy; closing lets
     * ImageAnalysis deliver the next frame.
     */
    static class ImageAnalyzer implements ImageAnalysis.Analyzer {
        @Override
        public void analyze(ImageProxy imageProxy) {
            ByteBuffer byteBuffer = imageProxy.getPlanes()[0].getBuffer();
            byte[] data = new byte[byteBuffer.remaining()];
            byteBuffer.get(data);
            imageProxy.close();
        }
    }

    /**
     * 旋转图片  并保存
     */
    public void saveRotatedPicture(String updateFilePath, int angle) {
        // Decodes bounds first, picks a sample size, decodes, rotates by angle, mirrors left-right
        // and overwrites the same path as JPEG quality 100. For example, a 4000x3000 file with
        // angle 90 comes out 3000x4000, each side divided by the sample size. If both decode
        // attempts return null, the file stays as CameraX wrote it.
        Bitmap bmp = null;
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        // With this flag the decode returns no bitmap and only fills outWidth and outHeight for
        // the sample-size calculation.
        factoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(updateFilePath, factoryOptions);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The measured bounds, -1 and 960 * 960 go to AppUtils.calculateInSampleSize, whose result
        // shrinks the real decode.
        int scale = AppUtils.calculateInSampleSize(factoryOptions, -1, 960 * 960);
        factoryOptions.inSampleSize = scale;
        // Cleared so the next decode produces pixels.
        factoryOptions.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(updateFilePath, factoryOptions);
        if (bmp == null) {
            // One retry after 500 ms, blocking the calling thread.
            SystemClock.sleep(500);
            bmp = BitmapFactory.decodeFile(updateFilePath, factoryOptions);
        }
        if (bmp == null) {
            return;
        }
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                true);
        Matrix matrixSave = new Matrix();
        // A scale of -1 on x mirrors the rotated bitmap left to right.
        matrixSave.setScale(-1, 1);// 利用matrix进行水平翻转
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrixSave,
                true);
        //保存
        try {
            // Overwrites the original file in place; a write failure is printed and the callback
            // carries on.
            FileOutputStream out = new FileOutputStream(updateFilePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * requestEach emits one Permission per name. Grants set the matching flag, and once both are
     * set the flags reset and startCamera is posted to previewView's queue. Any denied permission
     * closes the host activity.
     */
    private void requestPermissions(final String permissionStorage, final String permissionCamera) {
        RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(rxPermissions
                .requestEach(permissionStorage, permissionCamera)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (permission.name.equals(permissionStorage)) {
                                hasStoragePermission = true;
                            } else if (permission.name.equals(permissionCamera)) {
                                hasCameraPermission = true;
                            }
                            if (hasStoragePermission && hasCameraPermission) {
                                hasStoragePermission = false;
                                hasCameraPermission = false;
                                if (getActivity() == null) {
                                    return;
                                }
                                // Posting runs startCamera from previewView's message queue on the
                                // main thread rather than inside this callback.
                                previewView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startCamera();
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        // Both branches close the page, so a denial ends the flow whether or not
                        // the system would show a rationale.
                        if (permission.shouldShowRequestPermissionRationale) {
                            //关闭页面
                            finishHostActivity();
                        } else {
                            //关闭页面
                            finishHostActivity();
                        }
                    }
                }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending provider lookup before the executor it may rely on is shut down.
        cancelCameraFuture();
        executor.shutdown();
    }

}
