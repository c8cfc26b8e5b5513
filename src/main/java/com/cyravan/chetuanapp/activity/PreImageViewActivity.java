/*
 * Shows a local image file full screen in a zoomable PhotoView, with the file path taken from the
 * "extra_first" extra; a tap on the photo closes the screen.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cn.cyravan.R;
import com.rl01.lib.image.IImage;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreImageViewActivity extends TopActivity implements OnClickListener {

    private PhotoView view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preimage_main);
        view = (PhotoView) findViewById(R.id.imageView);
        view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                PreImageViewActivity.this.finish();
            }
        });
        String path = getIntent().getStringExtra("extra_first");
        // The "file:/" prefix makes IImage load the path as a local file.
        IImage.displayImage("file:/" + path, view);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
