// Stand-in for Umeng social share/login (not served by any registry): an image to share, by URL
// or by drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, int resId) {
        source = "drawable://" + resId;
    }

    @Override
    public String toString() {
        return source;
    }
}
