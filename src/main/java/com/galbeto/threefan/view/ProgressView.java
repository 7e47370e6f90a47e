package com.galbeto.threefan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ViewUtils;

/**
 * The loading, network-error and empty ("custom") states of a screen, shown over its content. The
 * content is not a child: callers show it themselves. The children given in the layout make up
 * the custom state. showContent hides every state and this view, and drops its background, so
 * that a caller making it visible again does not cover the content.
 */
public class ProgressView extends FrameLayout {

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final Drawable stateBackground;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateBackground = getBackground();
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(ViewUtils.getString(R.string.label_network_error));
        errorView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        errorView.setPadding(padding, padding, padding, padding);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the error; a tap on it calls retry.
     */
    public void showNetworkError(View.OnClickListener retry) {
        errorView.setOnClickListener(retry);
        show(errorView);
    }

    /**
     * Shows the layout's own children.
     */
    public void showCustom() {
        show(this);
    }

    // state is the view to show, this for the layout's children, or null for none.
    private void show(View state) {
        setBackground(state == null ? null : stateBackground);
        setVisibility(state == null ? GONE : VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean custom = child != loadingView && child != errorView;
            child.setVisibility(child == state || (custom && state == this) ? VISIBLE : GONE);
        }
    }
}
