/*
 * Opens a pager of images passed in the starting Intent as a Serializable ImagePayload under the
 * "imagePayload" extra, and starts on the payload's index. The extra is required, because its
 * image list is read directly to build the adapter.
 */
package com.syrotro.ecs.plugin.pictureoperation.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.syrotro.ecs.plugin.image.ImagePayload;
import com.syrotro.ecs.plugin.image.R;
import com.syrotro.ecs.plugin.pictureoperation.adapter.ImagePagerAdapter;

public class ViewPagerImageViewZQUI extends AppCompatActivity {
    ViewPager viewPager;
    View[] mRootViews;
    private ImagePayload imagePayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_layout);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.img_viewpager);

        imagePayload = (ImagePayload) getIntent().getSerializableExtra("imagePayload");
        mRootViews = new View[imagePayload.getImageList().size()];
        viewPager.setAdapter(new ImagePagerAdapter(this, imagePayload.getImageList()));//设置viewpager的adapter
        // Set after the adapter so that the pager has pages to select.
        viewPager.setCurrentItem(imagePayload.getIndex());//设置viewpager进入时候初始值

    }
}
