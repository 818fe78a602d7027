package com.cyrelor.reader.images.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.TimerTask;

/**
 * Loads a cover url into a view with Picasso, on the main thread, when the task runs.
 */
public class CoverLoadTask extends TimerTask {

    private final Context context;
    private final ImageView imageView;
    private final String url;

    public CoverLoadTask(Context context, ImageView imageView, String url) {
        this.context = context;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(context).load(url).into(imageView);
            }
        });
    }
}
