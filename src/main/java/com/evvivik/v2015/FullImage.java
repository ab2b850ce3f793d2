package com.evvivik.v2015;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.util.Random;

import app.media.AppUtils;

public class FullImage extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        String string;
        String str;
        super.onCreate(bundle);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getWindow().setFlags(1024, 1024);
        requestWindowFeature(1);
        setContentView(R.layout.full_image);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("filename");
        long longExtra = intent.getLongExtra("offset", -1L);
        int intExtra = intent.getIntExtra("len", 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append(i % 2 == 0 ? "\n\n" : "\n\n\n");
            int nextInt = new Random().nextInt(25);
            for (int i2 = 0; i2 < nextInt; i2++) {
                sb.append(' ');
            }
            sb.append(getString(R.string.spam));
        }
        ((TextView) findViewById(R.id.spamText)).setText(sb.toString());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.min(AppUtils.sampleSizeFor(intent.getIntExtra("width", 0) / 2, displayMetrics.widthPixels), AppUtils.sampleSizeFor(intent.getIntExtra("height", 0) / 2, displayMetrics.heightPixels));
            if (intent.getIntExtra("duration", -1) <= 0) {
                ImageView imageView = (ImageView) findViewById(R.id.mv);
                imageView.setVisibility(0);
                if (longExtra < 0) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(stringExtra, options));
                    string = stringExtra.lastIndexOf(".") < 0 ? "" : stringExtra.substring(stringExtra.lastIndexOf("."), stringExtra.length()).toLowerCase();
                } else {
                    FileInputStream fileInputStream = new FileInputStream(stringExtra);
                    byte[] bArr = new byte[intExtra];
                    try {
                        fileInputStream.skip(longExtra);
                        fileInputStream.read(bArr, 0, intExtra);
                    } finally {
                        fileInputStream.close();
                    }
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bArr, 0, intExtra, options));
                    string = ".jpg";
                }
                str = "";
            } else {
                findViewById(R.id.vvLayout).setVisibility(0);
                VideoView videoView = (VideoView) findViewById(R.id.vv);
                videoView.setVideoPath(stringExtra);
                videoView.start();
                string = stringExtra.lastIndexOf(".") < 0 ? "" : stringExtra.substring(stringExtra.lastIndexOf("."), stringExtra.length()).toLowerCase();
                str = "  " + AppUtils.formatDuration(intent.getIntExtra("duration", -1));
            }
            ((TextView) findViewById(R.id.dim)).setText(intent.getIntExtra("width", 0) + " x " + intent.getIntExtra("height", 0) + "  " + string + "  " + (intExtra / 1024) + "KB" + str);
        } catch (Throwable th) {
        }
    }

    public void fullClick(View view) {
        finish();
    }
}
