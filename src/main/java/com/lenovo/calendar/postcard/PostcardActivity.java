package com.lenovo.calendar.postcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.calendar.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One downloaded card (extras path, name, channelTitle): the user writes a greeting, which is
 * drawn on the card; the result goes to PostcardFinalActivity.
 */
public class PostcardActivity extends AppCompatActivity {
    private Bitmap card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postcard_activity);
        setTitle(getIntent().getStringExtra("name"));
        card = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        ((ImageView) findViewById(R.id.postcard_image)).setImageBitmap(card);
        findViewById(R.id.postcard_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String greeting = ((EditText) findViewById(R.id.postcard_greeting)).getText().toString();
                File file = new File(getExternalFilesDir(null), "postcard.png");
                if (card == null || !compose(greeting, file)) {
                    Toast.makeText(PostcardActivity.this, R.string.share_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                PostcardFinalActivity.imagePath = file.getPath();
                startActivity(new Intent(PostcardActivity.this, PostcardFinalActivity.class));
            }
        });
    }

    private boolean compose(String greeting, File file) {
        Bitmap out = card.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(out.getWidth() / 16f);
        new Canvas(out).drawText(greeting, out.getWidth() / 20f, out.getHeight() - paint.getTextSize(), paint);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                return out.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
