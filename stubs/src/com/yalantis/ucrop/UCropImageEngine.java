/* Stand-in for uCrop (com.yalantis.ucrop), not served in the form the app uses: how the crop screen loads images. */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    /** Decodes url within maxWidth x maxHeight and passes the bitmap (null when cleared) to call. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
