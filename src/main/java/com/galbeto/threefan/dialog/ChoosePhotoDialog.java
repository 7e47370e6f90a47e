/*
 * Shows a full-screen picker over a blurred snapshot of the host activity and lists strings as
 * ChooseDataDialog does. Layout inflation and view binding happen in onCreate rather than the
 * constructor, so the bound views exist only once the dialog has been created. To build the
 * background, the activity's decor view is drawn into a bitmap, shrunk, blurred with RenderScript
 * and set on mBlurView. Tapping that background or the cancel view dismisses the dialog. The
 * context must be an Activity because it is cast to one.
 */
package com.galbeto.threefan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.dialog.adapter.ChooseDataAdapter;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.CustomTextView;

import java.util.List;

public class ChoosePhotoDialog extends Dialog {
    @BindViewById
    private RecyclerView rvDataList;
    @BindViewById
    protected ImageView mBlurView;
    @BindViewById
    private CustomTextView tvAdPhotoTip;
    private Context context;
    private List<String> valueList;
    private ChooseDataAdapter adapter;
    /**
     * Typed with ChooseDataDialog's interface, so one callback implementation can serve both
     * pickers.
     */
    private ChooseDataDialog.onItemDataClickListener onItemDataClickListener;
    /**
     * Both RenderScript fields are created lazily inside blur and cleared again before it returns.
     */
    private ScriptIntrinsicBlur scriptIntrinsicBlur;
    private RenderScript renderScript;


    public ChoosePhotoDialog(Context context, List<String> valueList) {
        this(context, R.style.fullscreen_dialog,valueList);
    }

    public ChoosePhotoDialog(Context context, int themeResId, List<String> valueList) {
        super(context, themeResId);
        this.valueList = valueList;
        this.context = context;
        initWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_choose_photo, null);
        setContentView(inflate);
        InjectViewUtils.getInstance(context).inject(this, inflate);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // The fullscreen flag hides the status bar, so the blurred background can cover the whole
        // screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
    }

    private void initWindow() {
    }

    private void initView() {
        adapter = new ChooseDataAdapter(context, valueList);
        adapter.setOnItemClickListener(new ChooseDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (onItemDataClickListener != null) {
                    onItemDataClickListener.onItemDataClick(valueList.get(position));
                    dismiss();
                }
            }
        });
        rvDataList.setAdapter(adapter);
        rvDataList.setLayoutManager(new GridLayoutManager(context, 1));
        // Blurred snapshot of the host activity serves as the dialog background
        Activity activity = (Activity) context;
        // The decor view must already be laid out, since Bitmap.createBitmap throws for a zero
        // width or height.
        View decorView = activity.getWindow().getDecorView();
        Bitmap decorViewBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(decorViewBitmap);
        decorView.draw(canvas);
        mBlurView.setBackground(new BitmapDrawable(context.getResources(),
                blur(activity, decorViewBitmap, 25, 0.2f)));
    }

    public Bitmap blur(Context context, Bitmap sentBitmap, int radius, float scale) {
        // Scaled dimensions are rounded, e.g. 1080 × 0.2 gives 216.
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * scale),
                Math.round(sentBitmap.getHeight() * scale), true);

        if (renderScript == null)
            renderScript = RenderScript.create(context.getApplicationContext());

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        // The output allocation shares the input's type, so it matches the scaled bitmap's size
        // and format.
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

        if (scriptIntrinsicBlur == null)
            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(tmpIn);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(tmpOut);
        // The blurred pixels overwrite the scaled copy, which is returned; the full-size input
        // bitmap is left unchanged.
        tmpOut.copyTo(bitmap);
        renderScript.destroy();
        // The script goes with its destroyed context, so a later call creates both afresh.
        renderScript = null;
        scriptIntrinsicBlur = null;
        return bitmap;
    }

    @OnClickEvent(ids = {"ivCancel", "mBlurView"})
    private void onClick(View view) {
        int id = view.getId();
        // A tap on the blurred background counts as cancel.
        if (id == R.id.ivCancel || id == R.id.mBlurView) {
            dismiss();
        }
    }

    public void setOnItemDataClickListener(ChooseDataDialog.onItemDataClickListener onItemDataClickListener) {
        this.onItemDataClickListener = onItemDataClickListener;
    }

    /**
     * Call this only after the dialog has been created, since the tip view is bound in onCreate.
     */
    public void setTipVisibility(int visibility){
        tvAdPhotoTip.setVisibility(visibility);
    }

    public interface onItemDataClickListener {
        void onItemDataClick(String value);
    }
}
