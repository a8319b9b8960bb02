package com.lenovo.calendar.postcard;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.postcard.gallery3d.GalleryFlow;
import com.lenovo.calendar.postcard.gallery3d.ImageAdapter;
import com.lenovo.calendar.postcard.model.Channel;
import com.lenovo.calendar.postcard.model.ContentInfo;
import com.lenovo.calendar.postcard.storage.PostcardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The postcard gallery: the recommended cards in a cover flow and every card of the ranked
 * channels in a grid. Taps are counted and written back when the screen pauses, for the next
 * postcard sync to report.
 */
public class PostcardMainActivity extends AppCompatActivity {
    /** Cards can be downloaded only while external storage is mounted. */
    public static boolean canDownload;

    private PostcardManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postcard_main_activity);
        manager = new PostcardManager(this);
        manager.loadHitCounts();
        PostcardManager.saveBoolean(this, "postcard_update", false);
        canDownload = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String preurl = PostcardManager.getString(this, "hopecard_preurl");

        List<ContentInfo> recommended = manager.getContentsByRank(PostcardManager.getString(this, "hopecard_recommend"));
        String[] urls = new String[recommended.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = preurl + recommended.get(i).getThumbnails();
        }
        ImageAdapter images = new ImageAdapter(this, urls);
        images.loadImages();
        ((GalleryFlow) findViewById(R.id.postcard_gallery)).setAdapter(images);

        List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
        for (Channel channel : manager.getChannels(PostcardManager.getString(this, "hopecard_channel_rank"))) {
            List<ContentInfo> contents = manager.getContentsByIds(channel.getContent());
            contents.addAll(manager.getContents(channel.getId(), channel.getContent()));
            for (ContentInfo content : contents) {
                Map<String, String> card = new HashMap<String, String>();
                card.put("id", String.valueOf(content.getId()));
                card.put("link", preurl + content.getLink());
                card.put("itemImgGrid", preurl + content.getThumbnails());
                card.put("itemNameGrid", content.getName());
                card.put("hitNum", String.valueOf(content.getHitNum()));
                card.put("size", String.valueOf(content.getSize()));
                card.put("channelTitle", channel.getName());
                card.put("cid", String.valueOf(channel.getId()));
                cards.add(card);
            }
        }
        ((GridView) findViewById(R.id.postcard_grid)).setAdapter(new PostcardGridAdapter(this, cards));
    }

    @Override
    protected void onPause() {
        manager.flushHitCounts();
        super.onPause();
    }
}
