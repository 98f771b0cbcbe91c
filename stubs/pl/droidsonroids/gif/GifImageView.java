// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): an ImageView whose
// setImageURI shows a GIF file as a playing GifDrawable and falls back to the plain ImageView
// behaviour for anything that is not a readable GIF.
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            try {
                setImageDrawable(new GifDrawable(new File(uri.getPath())));
                return;
            } catch (IOException e) {
                // not a GIF: shown as the platform would show it
            }
        }
        super.setImageURI(uri);
    }
}
