// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder can't
// load on this JVM. Only the members the assemble screens call: a File/path constructor, start,
// stop, pause and isPlaying. Frames are decoded with Glide's pure-Java GIF decoder and shown in
// turn, each for its own delay, while the drawable is playing.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap currentFrame;
    private boolean running;

    public GifDrawable(File file) throws IOException {
        decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        InputStream in = new FileInputStream(file);
        try {
            int status = decoder.read(in, (int) file.length());
            if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                throw new IOException("Not a GIF: " + file + " (status " + status + ")");
            }
        } finally {
            in.close();
        }
        decoder.advance();
        currentFrame = decoder.getNextFrame();
        // Like the library, a new drawable plays as soon as it is shown.
        running = true;
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    private void scheduleNext() {
        if (decoder.getFrameCount() > 1) {
            scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(10, decoder.getNextDelay()));
        }
    }

    /** Shows the next frame and schedules the one after it. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        decoder.advance();
        currentFrame = decoder.getNextFrame();
        invalidateSelf();
        scheduleNext();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleNext();
    }

    /** Stops and rewinds to the first frame. */
    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        decoder.resetFrameIndex();
        decoder.advance();
        currentFrame = decoder.getNextFrame();
        invalidateSelf();
    }

    /** Stops on the frame shown now; start() goes on from there. */
    public void pause() {
        running = false;
        unscheduleSelf(this);
    }

    /** Frames are scheduled through the view that shows this drawable, once it is attached. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        unscheduleSelf(this);
        if (visible && running) {
            scheduleNext();
        }
        return changed;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    public int getCurrentFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentFrame != null) {
            canvas.drawBitmap(currentFrame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
