/*
 * Holds no state and does nothing: the constructor ignores its Context.
 */
package com.app.videostatushindioldsong.Common;

import android.content.Context;

public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
