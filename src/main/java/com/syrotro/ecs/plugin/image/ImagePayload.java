package com.syrotro.ecs.plugin.image;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures of the gallery and the one shown first, mapped by fastjson from bean property names. It rides to
 * ViewPagerImageViewZQUI as the "imagePayload" extra.
 */
public class ImagePayload implements Serializable {
    private List<Image> imageList;
    private int index;

    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** One picture: a compressed URL shown first, the original URL and its size as shown to the user. */
    public static class Image implements Serializable {
        private String compressUrl;
        private String originUrl;
        private String originSize;
        private boolean showOrigin;

        public String getCompressUrl() {
            return compressUrl;
        }

        public void setCompressUrl(String compressUrl) {
            this.compressUrl = compressUrl;
        }

        public String getOriginUrl() {
            return originUrl;
        }

        public void setOriginUrl(String originUrl) {
            this.originUrl = originUrl;
        }

        public String getOriginSize() {
            return originSize;
        }

        public void setOriginSize(String originSize) {
            this.originSize = originSize;
        }

        public boolean isShowOrigin() {
            return showOrigin;
        }

        public void setShowOrigin(boolean showOrigin) {
            this.showOrigin = showOrigin;
        }
    }
}
