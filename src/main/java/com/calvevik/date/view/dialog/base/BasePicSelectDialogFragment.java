/*
 * Starts the camera or an image picker and turns what comes back into local files under the
 * cache's "picked" folder, then hands their absolute paths to one listener and dismisses itself.
 * handleArguments must run before a request is started, so that maxPicNum and compress are set
 * when results are processed. Subclasses call setupKeyListener or pickImagesWithLimit, and
 * onActivityResult routes the result through fromCamera or fromAlbum into copyUri and writeBitmap.
 * Each launched request ends in deliver, including a cancel, a missing app or failed copies, so
 * the listener can receive an empty list.
 */
package com.calvevik.date.view.dialog.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the "take photo / pick from album / cancel" dialogs. Arguments: max_pic_num, compress, crop.
 * The chosen pictures are copied into the app's cache folder and their paths go to the listener,
 * then the dialog closes.
 */
public abstract class BasePicSelectDialogFragment extends BaseDialogFragment {

    /**
     * onActivityResult ignores any other request code, so results of the host's other requests
     * never close this dialog or reach the listener.
     */
    public static final int REQUEST_CAMERA = 0x501;
    public static final int REQUEST_ALBUM = 0x502;
    /** Longest side of a compressed picture, in pixels. */
    static final int COMPRESS_MAX_SIDE = 1280;

    /** Receives the local paths of the chosen pictures. */
    public interface OnPicSelectListener {
        void onSelected(List<String> paths);
    }

    /**
     * copyUris stops once this many paths are collected. For example, with a limit of 2, three
     * picked images keep only the first two that copy.
     */
    protected int maxPicNum = 1;
    protected boolean compress;
    protected boolean crop;
    private OnPicSelectListener listener;

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Math.max keeps a 0 or negative argument from making copyUris return nothing: max_pic_num
        // 0 becomes 1.
        maxPicNum = Math.max(1, arguments.getInt("max_pic_num", 1));
        compress = arguments.getBoolean("compress", false);
        crop = arguments.getBoolean("crop", false);
    }

    /**
     * All three setters store into the same field, so whichever is called last is the one that
     * receives the paths.
     */
    public void setResultListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    public void setOnUploadListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    public void setOnPicturesChosenListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    /** Opens the camera (the "take photo" item). */
    protected void setupKeyListener() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startForResult(intent, REQUEST_CAMERA);
    }

    /** Opens the album, allowing several pictures when max_pic_num is above 1. */
    protected void pickImagesWithLimit() {
        // ACTION_GET_CONTENT with the openable category returns content URIs, which copyUri reads
        // through the ContentResolver.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With a limit of 1 only a single pick is offered; multi-select results arrive as
        // ClipData, which fromAlbum reads first.
        if (maxPicNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startForResult(intent, REQUEST_ALBUM);
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // No camera or gallery app: nothing to pick.
            deliver(new ArrayList<String>());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        // A cancel, a missing result intent or a detached fragment each deliver an empty list, so
        // the listener still learns that the flow ended and the dialog closes.
        if (resultCode != Activity.RESULT_OK || data == null || getContext() == null) {
            deliver(new ArrayList<String>());
            return;
        }
        List<String> paths = requestCode == REQUEST_CAMERA
                ? fromCamera(getContext(), data) : fromAlbum(getContext(), data);
        deliver(paths);
    }

    /**
     * When the capture intent carries no output URI, the camera returns a small Bitmap in the
     * "data" extra, which is written out as a JPEG. Otherwise a returned URI is copied, and with
     * neither the list stays empty.
     */
    private List<String> fromCamera(Context ctx, Intent data) {
        List<String> paths = new ArrayList<>();
        Bundle extras = data.getExtras();
        Object thumb = extras == null ? null : extras.get("data");
        if (thumb instanceof Bitmap) {
            File out = newPicFile(ctx);
            if (writeBitmap((Bitmap) thumb, out)) {
                paths.add(out.getAbsolutePath());
            }
        } else if (data.getData() != null) {
            String path = copyUri(ctx, data.getData());
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private List<String> fromAlbum(Context ctx, Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Several selections come only through ClipData, while a single one may come only through
        // getData, so ClipData is checked first.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return copyUris(ctx, uris);
    }

    /** Copies up to max_pic_num pictures into the cache folder. */
    List<String> copyUris(Context ctx, List<Uri> uris) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // The check comes before copying, so no file is created past the limit. Failed copies
            // add no path, so a later URI can still fill the slot.
            if (paths.size() >= maxPicNum) {
                break;
            }
            String path = copyUri(ctx, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private String copyUri(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Each call gets a fresh nanoTime-based name, so several pictures from one result don't
        // overwrite each other.
        File out = newPicFile(ctx);
        ContentResolver resolver = ctx.getContentResolver();
        // With compress, the picture is decoded and re-encoded by writeBitmap (scaled, quality
        // 80). Without it, the raw bytes are copied unchanged into the .jpg-named file.
        if (compress) {
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                return null;
            }
            // A stream that BitmapFactory cannot decode gives a null bitmap, and the URI is
            // skipped (null path).
            return bitmap != null && writeBitmap(bitmap, out) ? out.getAbsolutePath() : null;
        }
        // Both streams are closed by try-with-resources, in reverse order, including on the early
        // return when the resolver gives no stream.
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private boolean writeBitmap(Bitmap bitmap, File out) {
        Bitmap scaled = bitmap;
        // Example with compress on a 4000x3000 picture: ratio = 1280/4000 = 0.32, giving 1280x960.
        // Without compress the size is kept and quality is 95.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (compress && longest > COMPRESS_MAX_SIDE) {
            float ratio = COMPRESS_MAX_SIDE / (float) longest;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            // Bitmap.compress returns false when encoding fails; callers then add no path for this
            // picture.
            return scaled.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 95, os);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The mkdirs result is not checked. If the folder cannot be made, opening the FileOutputStream
     * throws an IOException, and the copy yields null or false.
     */
    private static File newPicFile(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "picked");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "pic_" + System.nanoTime() + ".jpg");
    }

    /**
     * The listener runs before dismissal. isAdded skips dismissing a fragment that is no longer
     * attached, and dismissAllowingStateLoss avoids the exception thrown after the host's state
     * was saved.
     */
    private void deliver(List<String> paths) {
        if (listener != null) {
            listener.onSelected(paths);
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
