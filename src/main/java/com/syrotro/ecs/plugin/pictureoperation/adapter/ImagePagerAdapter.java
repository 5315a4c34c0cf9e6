/*
 * Shows a swipeable gallery of ImagePayload.Image entries, with one inflated page per position.
 * Each page loads the compressed URL through Picasso until its "view original" label is tapped.
 * That tap sets a flag on the shared Image object, so a page rebuilt later for the same position
 * loads the original too. A long press opens BottomDialog, whose download action fetches the
 * original URL through EcsHttpClient into a file named from Md5Util.md5 of the URL plus ".jpg".
 * mRootViews keeps the page view last built at each position so that destroyItem can remove it.
 */
package com.syrotro.ecs.plugin.pictureoperation.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.listener.FileResponseListener;
import com.syrotro.ecs.android.framewrok.util.Md5Util;
import com.syrotro.ecs.plugin.image.ImagePayload;
import com.syrotro.ecs.plugin.image.R;
import com.syrotro.ecs.plugin.pictureoperation.bean.MenuItem;
import com.syrotro.ecs.plugin.pictureoperation.widget.BottomDialog;
import com.syrotro.ecs.plugin.pictureoperation.widget.TounChImageView;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ImagePayload.Image> mImgs;
    /**
     * Sized once from the list in the constructor, so the list must not grow afterwards or a new
     * position would index past the end.
     */
    View[] mRootViews;

    public ImagePagerAdapter(Context context, List<ImagePayload.Image> mImgs) {
        this.mContext = context;
        this.mImgs = mImgs;
        mRootViews = new View[mImgs.size()];
    }

    @Override
    public int getCount() {
        return mImgs.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page view itself is the key returned by instantiateItem, so an identity comparison
        // matches a page to its key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mRootViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, since the container receives it below through addView.
        View item_viewpager = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item, null);
        TounChImageView towChImageView = item_viewpager.findViewById(R.id.touch_image);
        TextView tvShowSrcImage = item_viewpager.findViewById(R.id.bt_src_image);
        try {
            // Failures while starting the load are printed, and the page is still added and
            // returned.
            showImage(position, towChImageView, tvShowSrcImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        towChImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPop(position);
                return false;
            }
        });
        tvShowSrcImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the list element rather than on the page, so it outlives
                // this view.
                mImgs.get(position).setShowOrigin(true);
                showImage(position, towChImageView, tvShowSrcImage);
            }
        });
        container.addView(item_viewpager, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
        // Recorded after adding so that destroyItem can find this view by its position.
        mRootViews[position] = item_viewpager;
        return item_viewpager;
    }

    /**
     * Picks the URL from the image's flag. Example: with isShowOrigin false, the compressed URL is
     * loaded and the label reads its prefix plus getOriginSize and stays visible. After a tap, the
     * original URL is loaded and the label is GONE. Picasso shows the wallpaper placeholder while
     * loading and the launcher icon on error.
     */
    void showImage(int position, TounChImageView towChImageView, TextView srcImage) {
        ImagePayload.Image image = mImgs.get(position);
        String showUrl = image.isShowOrigin() ? image.getOriginUrl() : image.getCompressUrl();
        Picasso.with(mContext).load(showUrl)
                .placeholder(R.mipmap.wallpaper)
                .error(R.mipmap.ic_launcher)
                .into(towChImageView);
        srcImage.setText("查看原图" + image.getOriginSize());
        srcImage.setVisibility(image.isShowOrigin() ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示底部菜单
     */
    private void showPop(final int position) {

        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.setLinstener(new BottomDialog.MenuOnClickLinstener() {
            @Override
            public void downLoadClick() {
                try {
                    download(mImgs.get(position).getOriginUrl());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });

        // The list is passed empty, so the dialog's menu ListView shows no rows and only its
        // download and cancel views act.
        ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
        bottomDialog.showBottomDialog(mContext, menuList);
    }

    private void download(String originUrl) throws NoSuchAlgorithmException {
        if (originUrl.toLowerCase().startsWith("http")) {
            // The same URL always yields the same file name, whatever the image's real format.
            String fileName = Md5Util.md5(originUrl) + ".jpg";
            // Success shows a short toast. Failure shows an alert whose only button cancels it,
            // and the exception itself is not shown.
            EcsHttpClient.get(originUrl, "ImageDownloadTag", null,
                    new FileResponseListener(mContext, fileName, "图片下载中", "ImageDownloadTag") {
                        @Override
                        public void onSuccess(File files) {
                            Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(final Exception e) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("图片下载失败");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
        } else {
            Toast.makeText(mContext, "非http开头，下载失败", Toast.LENGTH_SHORT).show();
        }

    }
}
