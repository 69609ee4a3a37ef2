/*
 * Holds an ImageView, its activity and an optional listener, and builds a main-looper Handler that
 * acts on messages by their what code. Depending on the code, it reports load success or failure
 * to the listener, sets a bitmap on the view, or passes a string to GlideUtils along with the
 * view.
 */
package com.calvevik.common.oss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvevik.common.glide.GlideUtils;
import com.calvevik.common.log.Logger;

public class ImageLoader {

    /**
     * Bound to the main looper, so each handled message touches the view on the UI thread.
     */
    private Handler handler;
    private ImageView imageView;
    public LoadListener listener;
    private Activity activity;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public ImageLoader(ImageView iv, Activity activity) {
        this.imageView = iv;
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                String data;
                switch (msg.what) {
                    case 2:
                        data = (String) msg.obj;
                        break;
                    case 3:
                        // With no listener set, code 3 does nothing, not even the log call.
                        if (listener != null) {
                            data = (String) msg.obj;
                            Logger.log(data);
                            listener.onLoaded();
                        }
                        break;
                    case 4:
                        data = (String) msg.obj;
                        if (listener != null) {
                            listener.onError();
                        }
                        break;
                    case 6:
                        // msg.obj must be a Bitmap here and a String for the other codes, or the
                        // cast throws.
                        Bitmap bitmap = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bitmap);
                        break;
                    case 7:
                        data = (String) msg.obj;
                        break;
                    case 8:
                        data = (String) msg.obj;
                        // Uses the stored activity as the load context.
                        GlideUtils.loadImage(activity, data, imageView);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public interface LoadListener {
        void onLoaded();

        void onError();
    }

}
