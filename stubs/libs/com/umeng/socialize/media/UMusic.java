// Stand-in for the Umeng social library (music to share), written from its callers in this app.
package com.umeng.socialize.media;

public class UMusic {
    private final String url;
    private String title;
    private UMImage thumb;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
