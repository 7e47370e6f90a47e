/*
 * Shows a bottom sheet that lists strings in a single column. Picking an item passes its value to
 * the registered listener and closes the sheet. The constructor stores the list before initWindow
 * and initView because both read it: the window height depends on its size and the adapter is
 * built from it. The cancel view closes the sheet without a pick.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.dialog.adapter.ChooseDataAdapter;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.List;

public class ChooseDataDialog extends Dialog {
    @BindViewById
    private RecyclerView rvDataList;
    private Context context;
    /**
     * Must be non-null, because initWindow calls size() on it during construction.
     */
    private List<String> valueList;
    private ChooseDataAdapter adapter;
    private onItemDataClickListener onItemDataClickListener;

    public ChooseDataDialog(Context context, List<String> valueList) {
        this(context, R.style.DataChooseDialog,valueList);
    }

    public ChooseDataDialog(Context context, int themeResId, List<String> valueList) {
        super(context, themeResId);
        this.valueList = valueList;
        this.context = context;
        initWindow();
        initView();
    }

    private void initWindow() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_choose_data, null);
        setContentView(inflate);
        InjectViewUtils.getInstance(context).inject(this, inflate);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DataChooseDialog_Anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Ten or more items cap the height at three quarters of the screen, e.g. 2400 px gives
        // 1800 px, multiplied before the integer divide; fewer items wrap the content.
        if (valueList.size()>=10)
            params.height = ScreenUtils.getScreenHeight() * 3 / 4;
        else
            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void initView() {
        adapter = new ChooseDataAdapter(context, valueList);
        // The adapter's position indexes valueList directly, so the adapter and the list must keep
        // the same order.
        adapter.setOnItemClickListener(new ChooseDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no listener set, a tap does nothing and the sheet stays open.
                if (onItemDataClickListener != null) {
                    onItemDataClickListener.onItemDataClick(valueList.get(position));
                    dismiss();
                }
            }
        });
        rvDataList.setAdapter(adapter);
        // A span count of 1 lays the grid out as one vertical column.
        rvDataList.setLayoutManager(new GridLayoutManager(context, 1));
    }


    @OnClickEvent(ids = "ivCancel")
    private void onClick(View view) {
        if (view.getId() == R.id.ivCancel) {
            dismiss();
        }
    }

    public void setOnItemDataClickListener(onItemDataClickListener onItemDataClickListener) {
        this.onItemDataClickListener = onItemDataClickListener;
    }

    public interface onItemDataClickListener {
        void onItemDataClick(String value);
    }
}
