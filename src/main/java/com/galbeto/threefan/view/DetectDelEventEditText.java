/*
 * An edit text that reports backspace presses and cursor moves to optional listeners. It wraps the
 * keyboard's input connection so that a one-character delete sent as a text edit becomes a down
 * and up delete key event. The wrapper's sendKeyEvent then calls the delete listener on each down
 * event before passing the event on. Selection changes reach the cursor listener only while the
 * selection start lies before the end of the text.
 */
package com.galbeto.threefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 监听删除事件的文本框
 */

public class DetectDelEventEditText extends AppCompatEditText {
    private OnDelKeyEventListener delKeyEventListener;
    private OnCursorChanged mCursorChanged;

    public interface OnCursorChanged {
        void onCursorChanged(int selStart, int selEnd);
    }

    public void setCursorChanged(OnCursorChanged mCursorChanged) {
        this.mCursorChanged = mCursorChanged;
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectDelEventEditText(Context context) {
        super(context);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection handed to the keyboard is wrapped, so both key-event deletes and
        // one-character text deletes pass through the listener check.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A cursor at the very end of the text is not reported; for example, position 5 in a
        // 5-character text is skipped. Nothing is reported while no listener is set.
        if (mCursorChanged != null && selStart < getText().length()) mCursorChanged.onCursorChanged(selStart, selEnd);
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down event triggers the listener, so a full press calls it once. The event
            // is still forwarded, so the delete itself happens either way.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (delKeyEventListener != null) {
                    delKeyEventListener.onDeleteClick();
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            //单个退格转为按键事件，以触发删除监听
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go back through this wrapper's sendKeyEvent, so the listener fires
                // once. The result is true only if both sends succeed, and because of the
                // short-circuit the up event is skipped when the down event fails.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
