/*
 * Runs the image editor activity in Robolectric on a four-quarter JPEG and checks each tool end to
 * end: open a page from its menu button, change its control, apply or go back, then read the
 * editor's current bitmap or the result intent from save. The helpers keep the order each test
 * needs: every click drains the main looper before the next assertion, page expects the flipper's
 * second child and apply returns it to the first with MODE_NONE. Colours are compared with a
 * per-channel tolerance because the photo goes through JPEG before the editor reads it.
 */
package com.bramerel.animation.video.editor.effects.editor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.sticky.DrawableSticker;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image editor, opened as AlterPhotoTask's edit button opens it, on a 400x300 photo of four colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTaskTest {
    /**
     * Distinct channel mixes so each quarter can be told apart after JPEG loss; GREY is the one a
     * brightness or rotate check can spot by a high red channel.
     */
    private static final int RED = Color.rgb(220, 40, 40), GREEN = Color.rgb(40, 200, 40),
            BLUE = Color.rgb(40, 40, 220), GREY = Color.rgb(200, 200, 200);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File photo;
    private File output;

    @Before
    public void setUp() throws Exception {
        AppHost.grantStorage();
        // Quarters by index: x = i % 2 * 200, y = i / 2 * 150, so red is top-left, green
        // top-right, blue bottom-left and grey bottom-right of the 400x300 frame.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colours = {RED, GREEN, BLUE, GREY};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            canvas.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, paint);
        }
        photo = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy even at 95, which is why assertColour allows 24 per channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Created empty; the undo test expects it still to hold 0 bytes after saving with nothing
        // edited.
        output = tmp.newFile("Edit1.jpg");
    }

    private static void idle() {
        // Runs every task posted to the main looper, so posted UI work finishes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener is set, so this also fails on a
        // button that has none.
        assertTrue(view.performClick());
        idle();
    }

    /** Draws the screen as the next frame would; the sticker layer places a new sticker on its first draw. */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is thrown away; only the drawing pass matters.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private EditImageTask open() {
        Application app = RuntimeEnvironment.getApplication();
        EditImageRequest request = new EditImageRequest(app, photo.getPath(), output.getPath());
        // Turns on all six tools by their "<name>_feature" extras before the activity is created.
        for (String feature : new String[]{"filter", "rotate", "crop", "brightness", "saturation", "sticker"}) {
            request.intent.putExtra(feature + "_feature", true);
        }
        request.intent.putExtra("source_path", photo.getPath());
        request.intent.putExtra("output_path", output.getPath());
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when this returns.
        EditImageTask task = Robolectric.buildActivity(EditImageTask.class, request.intent).setup().get();
        idle();
        return task;
    }

    /** The photo's colour at a point of its 400x300 frame, read from the editor's current bitmap. */
    private static int pixel(EditImageTask task, int x, int y) {
        Bitmap b = task.mainBitmap;
        // Scales a point of the 400x300 frame to the bitmap's own size with integer division, e.g.
        // (100,75) on a 200x150 bitmap reads (50,37).
        return b.getPixel(x * b.getWidth() / 400, y * b.getHeight() / 300);
    }

    private static void assertColour(int expected, int actual) {
        int tolerance = 24;
        assertTrue(String.format("expected #%06X, got #%06X", expected & 0xffffff, actual & 0xffffff),
                Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    private static void page(EditImageTask task, int menuButton) {
        click(task.findViewById(menuButton));
        // Child 1 of the flipper is where a tool page's controls show.
        assertEquals(1, task.bannerFlipper.getDisplayedChild());
    }

    private static void apply(EditImageTask task) {
        click(task.findViewById(R.id.apply));
        assertEquals(EditImageTask.MODE_NONE, task.mode);
        assertEquals(0, task.bannerFlipper.getDisplayedChild());
    }

    private static Intent save(EditImageTask task) {
        // Save must finish the activity with RESULT_OK even when nothing was edited; the result
        // intent carries the outcome.
        click(task.findViewById(R.id.btnSave));
        ShadowActivity shadow = shadowOf(task);
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void editButtonOfArrangeScreenOpensEditorAndTakesTheSavedPhoto() throws Exception {
        // Set by the pick screen before the gallery opens.
        CommonUtils.alteredImagePath = tmp.newFolder("altered").getPath();
        // resultPhotos is static and shared between tests, so it is emptied before the two items
        // are added.
        PhotoGalleryTask.resultPhotos.clear();
        for (int i = 0; i < 2; i++) {
            PhotoItem item = new PhotoItem();
            item.photoPath = photo.getPath();
            PhotoGalleryTask.resultPhotos.add(item);
        }
        AlterPhotoTask alter = Robolectric.buildActivity(AlterPhotoTask.class).setup().get();
        idle();
        GridView grid = alter.findViewById(R.id.rvAlterPhotoList);
        // Row 1's edit button is what launches the editor; the request code and extras are then
        // read back from the intent it started.
        click(grid.getChildAt(1).findViewById(R.id.ivEditPhoto));
        ShadowActivity.IntentForResult started = shadowOf(alter).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(EditImageTask.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), started.intent.getStringExtra("source_path"));
        String outputPath = started.intent.getStringExtra("output_path");

        // Opened with the intent AlterPhotoTask built, which has no feature extras of its own, yet
        // every tool's menu button is expected to show.
        EditImageTask task = Robolectric.buildActivity(EditImageTask.class, started.intent).setup().get();
        idle();
        assertEquals(400, task.mainBitmap.getWidth());
        assertEquals(300, task.mainBitmap.getHeight());
        assertNotNull(task.mainImage.getDrawable());
        for (int id : new int[]{R.id.menuFilter, R.id.menuSticker, R.id.menuCrop, R.id.menuRotate,
                R.id.menuBrightness, R.id.menuSaturation}) {
            assertEquals(View.VISIBLE, task.findViewById(id).getVisibility());
        }

        page(task, R.id.menuRotate);
        ((SeekBar) task.rotateFragment.getView().findViewById(R.id.seekBar)).setProgress(90);
        apply(task);
        Intent result = save(task);
        assertTrue(result.getBooleanExtra("is_image_edited", false));
        assertEquals(outputPath, result.getStringExtra("output_path"));
        assertEquals(photo.getPath(), result.getStringExtra("source_path"));
        Bitmap saved = BitmapFactory.decodeFile(outputPath);
        // A 90 degree turn swaps the sides: 400x300 is saved as 300x400.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());

        // Feeding the result back to the arrange screen must swap row 1's path for the edited
        // file.
        shadowOf(alter).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(outputPath, ((PhotoItem) grid.getAdapter().getItem(1)).photoPath);
    }

    @Test
    public void largePhotoOpensSampledDownToAboutHalfTheScreen() throws Exception {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EditImageTask task = open();
        // 2000x1500 comes in at a quarter per side, 500x375, keeping the 4:3 ratio.
        assertEquals(500, task.mainBitmap.getWidth());
        assertEquals(375, task.mainBitmap.getHeight());
    }

    @Test
    public void fileThatIsNoImageOpensWithoutAPhotoAndSaveKeepsTheSource() throws Exception {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("no image".getBytes());
        }
        EditImageTask task = open();
        assertNull(task.mainBitmap);
        // With no bitmap, save still finishes with RESULT_OK but reports no edit.
        assertFalse(save(task).getBooleanExtra("is_image_edited", true));
    }

    @Test
    public void filterPreviewsOnTapAndApplyKeepsIt() {
        EditImageTask task = open();
        page(task, R.id.menuFilter);
        RecyclerView strip = (RecyclerView) task.filterFragment.getView();
        assertEquals(task.getResources().getStringArray(R.array.filters).length, strip.getAdapter().getItemCount());
        // Tapping a filter previews it on the image view only; mainBitmap stays red until apply.
        click(strip.getChildAt(1).findViewById(R.id.ivFilter));
        Bitmap preview = ((android.graphics.drawable.BitmapDrawable) task.mainImage.getDrawable()).getBitmap();
        int grey = preview.getPixel(50, 50);
        // Red and green within 2 of each other means the filter at row 1 turned the red quarter
        // greyish.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertColour(RED, pixel(task, 50, 50));
        apply(task);
        assertColour(grey, pixel(task, 50, 50));
    }

    @Test
    public void backFromAPageDropsItsPreview() {
        EditImageTask task = open();
        page(task, R.id.menuFilter);
        // Previews filter 3 without tapping; back must drop it and leave the red quarter as it
        // was.
        task.filterFragment.selectFilter(3);
        click(task.findViewById(R.id.ivTaskBack));
        assertEquals(EditImageTask.MODE_NONE, task.mode);
        assertEquals(0, task.bannerFlipper.getDisplayedChild());
        assertColour(RED, pixel(task, 50, 50));
        click(task.findViewById(R.id.ivTaskBack));
        assertTrue(task.isFinishing());
        // Nothing was applied, so the second back finishes at once without the unsaved-edit
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void stickerTapPutsItOnThePanelAndApplyDrawsItIntoThePhoto() throws Exception {
        EditImageTask task = open();
        page(task, R.id.menuSticker);
        assertEquals(View.VISIBLE, task.stickyView.getVisibility());
        RecyclerView strip = (RecyclerView) task.stickerFragment.getView();
        // The strip's first row is taken to show the first asset under "sticky"; it is decoded to
        // know which colour to expect.
        String name = task.getAssets().list("sticky")[0];
        click(strip.getChildAt(0).findViewById(R.id.ivStick));
        // A new sticker is placed only on a draw, so one frame is drawn before it is counted or
        // touched.
        frame(task);
        assertEquals(1, task.stickyView.getStickerCount());
        DrawableSticker item = task.stickyView.getCurrentSticker();
        Bitmap sticker;
        try (InputStream in = task.getAssets().open("sticky/" + name)) {
            sticker = BitmapFactory.decodeStream(in);
        }
        // Dragged by a finger onto the red quarter of the photo.
        float[] centre = {item.getWidth() / 2f, item.getHeight() / 2f};
        item.getMatrix().mapPoints(centre);
        float[] target = {100, 75};
        // (100,75), the middle of the red quarter, mapped from photo pixels to the image view's
        // screen coordinates, where the finger drops the sticker.
        task.mainImage.getImageViewMatrix().mapPoints(target);
        touch(task.stickyView, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(task.stickyView, MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(task.stickyView, MotionEvent.ACTION_UP, target[0], target[1]);
        // A second sticker, deleted with its handle at its top left corner.
        click(strip.getChildAt(0).findViewById(R.id.ivStick));
        frame(task);
        float[] corner = {0, 0};
        // The second sticker's drawable top-left in view coordinates, where its delete handle
        // sits; a tap there removes it and leaves the first.
        task.stickyView.getCurrentSticker().getMatrix().mapPoints(corner);
        touch(task.stickyView, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(task.stickyView, MotionEvent.ACTION_UP, corner[0], corner[1]);
        assertEquals(1, task.stickyView.getStickerCount());
        apply(task);
        assertEquals(View.GONE, task.stickyView.getVisibility());
        assertEquals(0, task.stickyView.getStickerCount());
        int expected = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        // An opaque centre pixel keeps the check free of blending with the red behind it.
        assertEquals(255, Color.alpha(expected));
        assertColour(expected, pixel(task, 100, 75));
        // The green quarter far from the sticker must be unchanged by drawing the sticker in.
        assertColour(GREEN, pixel(task, 390, 10));
    }

    @Test
    public void cropRatioTabSetsTheAreaAndApplyCropsThePhoto() {
        EditImageTask task = open();
        page(task, R.id.menuCrop);
        assertEquals(EditImageTask.MODE_CROP, task.mode);
        assertEquals(View.VISIBLE, task.cropPanel.getVisibility());
        ViewGroup tabs = task.cropFragment.getView().findViewById(R.id.ratio_list_group);
        assertEquals(7, tabs.getChildCount());
        // The square tab starts as 300x300 centred, x 50 to 350.
        click(tabs.getChildAt(2)); // square, 300x300 in the middle of the 400x300 photo
        // Dragged right by 50 photo pixels, as far as it goes.
        View panel = task.cropPanel;
        // Photo pixels to panel pixels for a photo fitted inside the panel, so the drag below is
        // 80 photo pixels.
        float scale = Math.min(panel.getWidth() / 400f, panel.getHeight() / 300f);
        float x = panel.getWidth() / 2f, y = panel.getHeight() / 2f;
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        // Only 50 of the 80 fit before the right edge at 400, so the crop ends up at x 100 to 400.
        touch(panel, MotionEvent.ACTION_MOVE, x + 80 * scale, y);
        touch(panel, MotionEvent.ACTION_UP, x + 80 * scale, y);
        apply(task);
        assertEquals(300, task.mainBitmap.getWidth());
        assertEquals(300, task.mainBitmap.getHeight());
        // Output x 90 and 110 are photo x 190 and 210, either side of the red-green border at 200;
        // (290,290) is photo (390,290) in grey.
        assertColour(RED, task.mainBitmap.getPixel(90, 10));
        assertColour(GREEN, task.mainBitmap.getPixel(110, 10));
        assertColour(GREY, task.mainBitmap.getPixel(290, 290));
        assertEquals(View.GONE, task.cropPanel.getVisibility());
    }

    @Test
    public void rotateBrightnessAndSaturationShowLiveAndApplyKeepsThem() {
        EditImageTask task = open();
        page(task, R.id.menuBrightness);
        ((SeekBar) task.brightnessFragment.getView().findViewById(R.id.seekBar)).setProgress(150);
        // Progress 150 is read as a brightness of 50; the live preview uses a colour filter on the
        // view, not the bitmap.
        assertEquals(50f, task.brightnessView.getBright(), 0f);
        assertNotNull(task.brightnessView.getColorFilter());
        apply(task);
        // The grey quarter at 200 per channel plus 50 lands near 250.
        assertColour(Color.rgb(250, 250, 250), pixel(task, 300, 200));

        page(task, R.id.menuSaturation);
        ((SeekBar) task.saturationFragment.getView().findViewById(R.id.seekBar)).setProgress(0);
        assertEquals(0f, task.saturationView.getSaturation(), 0f);
        apply(task);
        int grey = pixel(task, 50, 50);
        // Zero saturation leaves red and blue within 3 in what was the red quarter.
        assertEquals(Color.red(grey), Color.blue(grey), 3);

        page(task, R.id.menuRotate);
        assertEquals(View.VISIBLE, task.rotatePanel.getVisibility());
        ((SeekBar) task.rotateFragment.getView().findViewById(R.id.seekBar)).setProgress(180);
        assertEquals(180, task.rotatePanel.getRotateAngle());
        apply(task);
        // 180 degrees keeps the 400x300 shape, unlike 90.
        assertEquals(400, task.mainBitmap.getWidth());
        assertEquals(View.VISIBLE, task.mainImage.getVisibility());
        // Turned upside down: the bright grey quarter is now top left.
        assertTrue(Color.red(pixel(task, 50, 50)) > 240);
    }

    @Test
    public void backWithUnsavedEditAsksAndUndoTakesTheEditBack() {
        EditImageTask task = open();
        page(task, R.id.menuRotate);
        ((SeekBar) task.rotateFragment.getView().findViewById(R.id.seekBar)).setProgress(90);
        apply(task);
        // The applied 90 degree turn makes the bitmap 300 wide; undo and redo are checked against
        // 400 and 300.
        assertEquals(300, task.mainBitmap.getWidth());

        click(task.findViewById(R.id.ivTaskBack));
        assertFalse(task.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button keeps the editor open with its edit.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(task.isFinishing());

        click(task.findViewById(R.id.btnUndo));
        assertEquals(400, task.mainBitmap.getWidth());
        click(task.findViewById(R.id.btnRedo));
        assertEquals(300, task.mainBitmap.getWidth());
        click(task.findViewById(R.id.btnUndo));
        Intent result = save(task);
        // After undoing the only edit, save reports no edit and leaves the output file empty.
        assertFalse(result.getBooleanExtra("is_image_edited", true));
        assertEquals(0, output.length());
    }
}
