// Stand-in for the Umeng social library (a video to share), written from its callers in this app.
package com.umeng.socialize.media;

public class UMVideo {
    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
