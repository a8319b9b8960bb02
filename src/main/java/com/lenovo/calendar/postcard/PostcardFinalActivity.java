package com.lenovo.calendar.postcard;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.calendar.R;

/**
 * The finished card at imagePath; sending it goes on to GatherInfoActivity, which uploads it and
 * offers the share that pendingShare waits for.
 */
public class PostcardFinalActivity extends AppCompatActivity {
    public static String imagePath;
    public static boolean pendingShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postcard_final_activity);
        ((ImageView) findViewById(R.id.postcard_final_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.postcard_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingShare = true;
                startActivity(new Intent(PostcardFinalActivity.this, GatherInfoActivity.class));
            }
        });
    }
}
