/*
 * Robolectric tests for the FullImage preview, which is started with extras for a file name, byte
 * offset, length, size and duration. Real PNG and JPEG bytes are written with ImageIO into a
 * temporary folder. The tests then check the decoded bitmap, the caption, the repeated watermark,
 * that a tap closes the screen, and video playback.
 */
package com.evvivik.v2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The tests pass offset -1 when the file is the image itself and duration -1 for still images.
     */
    private static FullImage open(String filename, long offset, int len, int width, int height, int duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImage.class)
                .putExtra("filename", filename).putExtra("offset", offset).putExtra("len", len)
                .putExtra("width", width).putExtra("height", height).putExtra("duration", duration);
        return Robolectric.buildActivity(FullImage.class, intent).setup().get();
    }

    /**
     * A black 40 by 30 image in the given ImageIO format, so the width and height extras match the
     * real picture.
     */
    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Joins the parts into one new file, so an image can sit between filler bytes.
     */
    private File write(String name, byte[]... parts) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return file;
    }

    private static String caption(FullImage preview) {
        return ((TextView) preview.findViewById(R.id.dim)).getText().toString();
    }

    @Test
    public void imageFileShowsCaptionAndWatermarkAndTapCloses() throws Exception {
        File png = write("photo.PNG", image("png"));
        // The PNG is far smaller than 3072 bytes, yet the caption shows 3KB, so the size shown
        // comes from the len extra and not from the file's length.
        FullImage preview = open(png.getPath(), -1, 3072, 40, 30, -1);
        ImageView image = preview.findViewById(R.id.mv);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The caption is width x height, the extension in lower case (from .PNG), and the size in
        // whole kilobytes, separated by two spaces.
        assertEquals("40 x 30  .png  3KB", caption(preview));
        String watermark = ((TextView) preview.findViewById(R.id.spamText)).getText().toString();
        // split with limit -1 keeps trailing empty parts, so the number of pieces minus one counts
        // the watermark string; split treats that string as a regex.
        assertEquals(30, watermark.split(preview.getString(R.string.spam), -1).length - 1);

        ((View) image.getParent()).performClick();
        // A click on the image's parent must finish the activity.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void imageCutFromAFileAtAnOffset() throws Exception {
        byte[] jpeg = image("jpg");
        // The JPEG sits at byte 5000 with 100 filler bytes after it, so the preview must decode
        // exactly len bytes starting at offset.
        File raw = write("disk.img", new byte[5000], jpeg, new byte[100]);
        FullImage preview = open(raw.getPath(), 5000, jpeg.length, 40, 30, -1);
        ImageView image = preview.findViewById(R.id.mv);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // jpeg.length / 1024 is integer division, which matches a kilobyte figure rounded down.
        assertEquals("40 x 30  .jpg  " + jpeg.length / 1024 + "KB", caption(preview));
    }

    @Test
    public void videoPlaysWithItsDurationInTheCaption() throws Exception {
        // 2048 zero bytes are enough, because the test checks only the path handed to the
        // VideoView and never decodes the video.
        File mp4 = write("clip.MP4", new byte[2048]);
        FullImage preview = open(mp4.getPath(), -1, 2048, 640, 480, 65000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.vvLayout).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.mv).getVisibility());
        VideoView video = preview.findViewById(R.id.vv);
        assertEquals(mp4.getPath(), shadowOf(video).getVideoPath());
        // 2048 bytes show as 2KB, and 65000 ms is added as 1:05, the format
        // AppUtils.formatDuration gives.
        assertEquals("640 x 480  .mp4  2KB  1:05", caption(preview));
    }
}
