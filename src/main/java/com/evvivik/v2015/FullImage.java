/*
 * Shows one recovered image or video full screen, under an overlay of scattered text, with a
 * one-line summary of size, type and length. The launching intent supplies filename, width,
 * height, duration, and for images stored inside a larger file, offset and len. A positive
 * duration selects the video branch, otherwise an image is decoded. Any click routed to fullClick
 * closes the screen.
 */
package com.evvivik.v2015;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.util.Random;

import app.media.AppUtils;

public class FullImage extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        String extension;
        String durationText;
        super.onCreate(bundle);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_image);
        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");
        // The default of -1 means the whole file is the image; a non-negative offset means the
        // image is len bytes starting there.
        long offset = intent.getLongExtra("offset", -1L);
        int len = intent.getIntExtra("len", 0);
        StringBuilder sb = new StringBuilder();
        // Builds 30 copies of R.string.spam, separated alternately by two and three newlines and
        // each indented by 0–24 random spaces, so the overlay text is scattered unevenly.
        for (int i = 0; i < 30; i++) {
            sb.append(i % 2 == 0 ? "\n\n" : "\n\n\n");
            int indent = new Random().nextInt(25);
            for (int j = 0; j < indent; j++) {
                sb.append(' ');
            }
            sb.append(getString(R.string.spam));
        }
        ((TextView) findViewById(R.id.spamText)).setText(sb.toString());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each axis compares half the image size with the screen size, and the smaller of the
            // two factors from AppUtils.sampleSizeFor is used. Missing width or height extras
            // count as 0.
            options.inSampleSize = Math.min(AppUtils.sampleSizeFor(intent.getIntExtra("width", 0) / 2, displayMetrics.widthPixels), AppUtils.sampleSizeFor(intent.getIntExtra("height", 0) / 2, displayMetrics.heightPixels));
            // A missing duration defaults to -1, so anything at or below 0 is treated as a still
            // image.
            if (intent.getIntExtra("duration", -1) <= 0) {
                ImageView imageView = (ImageView) findViewById(R.id.mv);
                imageView.setVisibility(View.VISIBLE);
                if (offset < 0) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(filename, options));
                    // Keeps the dot and lowercases the rest, e.g. "/x/IMG.PNG" gives ".png"; a
                    // name with no dot gives "".
                    extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."), filename.length()).toLowerCase();
                } else {
                    // Reads the len-byte slice at offset; the finally block closes the stream even
                    // when skip or read throws.
                    FileInputStream fileInputStream = new FileInputStream(filename);
                    byte[] bytes = new byte[len];
                    try {
                        fileInputStream.skip(offset);
                        fileInputStream.read(bytes, 0, len);
                    } finally {
                        fileInputStream.close();
                    }
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, len, options));
                    // Embedded slices are always labelled ".jpg", whatever their real format.
                    extension = ".jpg";
                }
                durationText = "";
            } else {
                findViewById(R.id.vvLayout).setVisibility(View.VISIBLE);
                VideoView videoView = (VideoView) findViewById(R.id.vv);
                videoView.setVideoPath(filename);
                videoView.start();
                extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."), filename.length()).toLowerCase();
                durationText = "  " + AppUtils.formatDuration(intent.getIntExtra("duration", -1));
            }
            ((TextView) findViewById(R.id.dim)).setText(intent.getIntExtra("width", 0) + " x " + intent.getIntExtra("height", 0) + "  " + extension + "  " + (len / 1024) + "KB" + durationText);
        } catch (Throwable th) {
        }
    }

    /**
     * Closes the viewer; takes the clicked view as a click handler does.
     */
    public void fullClick(View view) {
        finish();
    }
}
