/*
 * load() stops any playing GIF and checks the url. It then hands the url to Universal Image
 * Loader, whose callbacks are all re-posted to the main-thread handler. On success, the bitmap is
 * shown, the listener is told, and the loader's disk-cache file for the url is decoded as a GIF.
 * If the file decodes, the nextFrame runnable reposts itself once per frame. The gifDecoder field
 * is what keeps that loop running: stopFrames() and the last frame clear it.
 */
package com.ixnevex.assembly.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.FrameProgressListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image view that loads a url with Universal Image Loader and tells completeListener how it
 * went. A GIF plays its frames, each told to a completeListener that is a FrameProgressListener.
 */
public class NetImageView extends ImageView {
    /**
     * Matched against the lower-cased path, so ".PNG" counts too.
     */
    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};

    /** Shown by setDefaultRes(), and when a load fails while openDefaultRes is set. */
    public int defaultRes;
    /** Loads only urls with an image suffix. */
    public boolean checkFilesuffix = true;
    public boolean openDefaultRes = true;
    public ImgLoadingComplete completeListener;

    /**
     * Every view change and listener call is posted here, so they run on the main thread whichever
     * thread a callback arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The decoder of the GIF now playing; null means no GIF is playing, and nextFrame stops when
     * it finds null.
     */
    private GifDecoder gifDecoder;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultRes() {
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
    }

    /** Loads the url, kept as the view's tag; the listener hears of it after this returns. */
    public void load(final String url) {
        // Stops a GIF from an earlier url, so its frames can't overwrite the new image.
        stopFrames();
        setTag(url);
        if (url == null || (checkFilesuffix && !hasImageSuffix(url))) {
            loadFailed();
            return;
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(loadedImage);
                        if (completeListener != null) {
                            completeListener.onComplete();
                        }
                        // The disk-cache file for this url; when it is null, missing or not a GIF,
                        // the still bitmap just stays.
                        playFrames(ImageLoader.getInstance().getDiskCache().get(url));
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadFailed();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadFailed();
            }
        });
    }

    private void loadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With openDefaultRes off, the view keeps whatever it already showed.
                if (openDefaultRes) {
                    setDefaultRes();
                }
                if (completeListener != null) {
                    completeListener.loadFailed();
                }
            }
        });
    }

    private static boolean hasImageSuffix(String url) {
        String path = url.toLowerCase().split("[?#]")[0];
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Plays the frames of a GIF file once, with each frame's own delay. */
    private void playFrames(File file) {
        // Frames are decoded only when the listener can hear them; otherwise the load ends with
        // the still bitmap.
        if (!(completeListener instanceof FrameProgressListener) || file == null || !file.isFile()) {
            return;
        }
        // Each frame gets a new bitmap; release does nothing, so old frames are left to garbage
        // collection.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        try (InputStream in = new FileInputStream(file)) {
            // A file that does not decode, or has no frames, leaves the still bitmap in place.
            if (decoder.read(in, (int) file.length()) != GifDecoder.STATUS_OK || decoder.getFrameCount() < 1) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        gifDecoder = decoder;
        // Posted without delay, so the first frame replaces the still image at once.
        handler.post(nextFrame);
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoder decoder = gifDecoder;
            if (decoder == null) {
                return;
            }
            // Advancing before getNextFrame() makes the first run show frame 0.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                setImageBitmap(frame);
            }
            // A one-based count: a 3-frame GIF reports (3,1), (3,2) and (3,3), and the third run
            // clears the decoder, so the GIF plays once.
            int current = decoder.getCurrentFrameIndex() + 1;
            int total = decoder.getFrameCount();
            if (current >= total) {
                gifDecoder = null;
            } else {
                // A 10 ms floor keeps a zero delay from posting frames back to back.
                handler.postDelayed(this, Math.max(decoder.getNextDelay(), 10));
            }
            if (completeListener instanceof FrameProgressListener) {
                ((FrameProgressListener) completeListener).onFarmes(total, current);
            }
        }
    };

    private void stopFrames() {
        gifDecoder = null;
        // Also drops a frame that is already posted, so clearing the field and the queue stops the
        // loop at once.
        handler.removeCallbacks(nextFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep drawing a view that has left the window.
        stopFrames();
        super.onDetachedFromWindow();
    }

    /**
     * Both calls arrive on the main thread: onComplete after the bitmap is set, loadFailed after
     * any default image.
     */
    public interface ImgLoadingComplete {
        void onComplete();

        void loadFailed();
    }
}
