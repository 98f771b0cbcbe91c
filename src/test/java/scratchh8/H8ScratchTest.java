package scratchh8;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import com.bramerel.animation.video.editor.effects.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class H8ScratchTest {
    @Test
    public void q() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        System.out.println("EXT " + ext);
        new File(ext, "Music").mkdirs();
        Files.copy(new File("stubs/apiserver/melodies/Calm Tone.mp3").toPath(), new File(ext, "Music/a.mp3").toPath());
        AppHost.mediaStore(ext);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, null);
        System.out.println("CURSOR " + c + " " + (c == null ? -1 : c.getCount()));
        Cursor c2 = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("CURSOR2 " + c2 + " " + (c2 == null ? -1 : c2.getCount()));
    }
}
