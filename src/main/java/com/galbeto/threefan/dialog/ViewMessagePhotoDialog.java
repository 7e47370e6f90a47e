/*
 * Shows one image from a URL full screen in a zoomable view and closes on a single tap. Only the
 * three-argument constructor inflates the layout and loads the image. The two shorter constructors
 * just create a themed dialog with no content and leave the photo field unbound. Loading goes
 * through a Fresco controller built from the URL with spaces removed, and a failed load can be
 * retried by tapping.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.frescoView.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ViewMessagePhotoDialog extends Dialog {
    private Context context;
    private String url;
    private boolean isSelf;

    @BindViewById
    private ZoomableDraweeView photo;

    /**
     * Builds an empty dialog: context, url and photo stay unset, so setImageContent must not be
     * called on it.
     */
    public ViewMessagePhotoDialog(Context context) {
        this(context, R.style.fullscreen_dialog);
    }

    public ViewMessagePhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ViewMessagePhotoDialog(Context context, String url, boolean isSelf) {
        super(context, R.style.fullscreen_dialog);
        this.context = context;
        this.url = url;
        this.isSelf = isSelf;
        // initView must come before setImageContent, which dereferences the injected photo field.
        initView();
        setImageContent();
    }

    private void setImageContent() {
        // Spaces are stripped before parsing, so "a b.jpg" becomes "ab.jpg"; url must be non-null
        // here.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url.replace(" ", ""))).build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(true)
                        .setOldController(photo.getController())
                        .build();
        photo.setController(controller);
        photo.setTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The dialog closes on any single tap; returning false leaves the event
                // unconsumed.
                dismiss();
                return false;
            }
        });
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_view_message_photo, null);
        setContentView(inflate);
        InjectViewUtils.getInstance(context).inject(this, inflate);
    }
}
