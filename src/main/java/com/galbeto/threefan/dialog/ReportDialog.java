/*
 * Bottom sheet for picking one of three report reasons and confirming it. The rows are
 * single-select: tapping one marks it selected and clears the others, and the first row is
 * preselected. The done button hands the chosen type id and its label text to the listener without
 * dismissing; only the close button dismisses.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog {


    private OnReportItemClickListener onReportItemClickListener;
    private Context context;
    /**
     * Parallel to reportContentId and itemViews by index; for example, index 1 pairs type 8 with
     * label_Inappropriate_content.
     */
    private int[] reportTypeId = new int[]{7, 8, 9};
    private int[] reportContentId = new int[]{R.string.label_fake_profile, R.string.label_Inappropriate_content, R.string.label_Offensive};

    @BindViewById
    private View lnlReportFake;
    @BindViewById
    private View lnlReportContent;
    @BindViewById
    private View lnlReportOffensive;

    /**
     * Its order must match the two arrays above, because the same index reads all three.
     */
    private List<View> itemViews;
    /**
     * Holds 0 to 2 and indexes both arrays when done is tapped.
     */
    private int currentSelectItem;

    public ReportDialog(Context context) {
        this(context, R.style.DataChooseDialog);
    }

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // initWindow injects the row views, and initView then reads them, so this order is
        // required.
        initWindow();
        initView();
        // Preselects the first row so that done always has a valid index.
        selectedItem(0);
    }

    private void initView() {
        itemViews = new ArrayList<>();
        itemViews.add(lnlReportFake);
        itemViews.add(lnlReportContent);
        itemViews.add(lnlReportOffensive);
    }

    private void selectedItem(int position) {
        currentSelectItem = position;
        // Flags only the row at position as selected and clears every other row.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == position) {
                itemViews.get(i).setSelected(true);
            } else {
                itemViews.get(i).setSelected(false);
            }
        }
    }

    @OnClickEvent(ids = {"ivClose", "ivDone", "lnlReportFake", "lnlReportContent", "lnlReportOffensive"})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            dismiss();
        } else if (id == R.id.ivDone) {
            if (onReportItemClickListener != null) {
                // The label is resolved to text here, so the listener receives a string rather
                // than a resource id.
                onReportItemClickListener.onReportItemClick(reportTypeId[currentSelectItem], ViewUtils.getString(reportContentId[currentSelectItem]));
            }
        } else if (id == R.id.lnlReportFake) {
            selectedItem(0);
        } else if (id == R.id.lnlReportContent) {
            selectedItem(1);
        } else if (id == R.id.lnlReportOffensive) {
            selectedItem(2);
        }
    }

    private void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        setContentView(view);
        InjectViewUtils.getInstance(context).inject(this, view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DataChooseDialog_Anim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height follows the content, so the sheet is as tall as its three rows and buttons.
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }


    public void setOnReportItemClickListener(OnReportItemClickListener onReportItemClickListener) {
        this.onReportItemClickListener = onReportItemClickListener;
    }

    public interface OnReportItemClickListener {
        void onReportItemClick(int reportId, String reportContent);
    }
}
