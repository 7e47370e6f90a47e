/*
 * An email field that suggests domain suffixes once an '@' has been typed. Filtering looks only at
 * the text from the first '@' onward, matching it against the suffix list. Each drop-down row
 * shows the typed local part joined to a suffix, and picking a row rewrites the text to that same
 * join. Gaining focus re-runs filtering on any existing text, so suggestions reappear when the
 * user returns to the field.
 */
package com.galbeto.threefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.galbeto.threefan.R;

@SuppressWarnings("ALL")
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private static final String TAG = "EmailAutoCompleteText";
    /**
     * These are the default suffixes. Each starts with '@' so it can be matched against the
     * filtered part and appended directly to the local part.
     */
    private String[] emailSuffixes = new String[]{"@gmail.com",
            "@hotmail.com",
            "@yahoo.com"};

    public EmailAutoCompleteTextView(Context context) {
        super(context);

        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        init(context);
    }

    public void setAdapterString(String[] adapterStr) {
        // A null or empty array is ignored, and the current suffixes and adapter stay.
        if (adapterStr != null && adapterStr.length > 0) {
            emailSuffixes = adapterStr;
            setAdapter(new EmailAutoCompleteAdapter(getContext(), R.layout.email_auto_complete_item, emailSuffixes));
        }
    }

    public void setCanAutoComplete(boolean canAutoComplete) {
        if (!canAutoComplete) {
            // The threshold is the number of characters typed before filtering starts. A value of
            // 1000 keeps the drop-down shut during normal typing, while 1 allows it from the first
            // character.
            setThreshold(1000);
        } else {
            setThreshold(1);
        }
    }

    private void init(Context context) {
        ArrayAdapter<String> adapter = new EmailAutoCompleteAdapter(context,
                R.layout.email_auto_complete_item, emailSuffixes);
        setAdapter(adapter);
        setThreshold(1);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    String originalText = getText().toString();
                    if (!"".equals(originalText)) {
                        // This calls the overridden performFiltering directly, so suggestions
                        // appear only if the text already holds an '@'.
                        performFiltering(originalText, 0);
                    }
                } else {
                    EmailAutoCompleteTextView auto = (EmailAutoCompleteTextView) view;

                    //re Expression
                    String str = auto.getText().toString();
                    if (str != null) {
                        boolean ok = str.matches("^[a-zA-Z0-9_]+@[a-zA-Z0-9]+\\.[a-zA-Z0-9]+$");
                    }//end if
                }//end if
            }//end onFocusChange()
        });
    }//end init()

    @Override
    protected void replaceText(CharSequence text) {
        Log.i(TAG, text.toString());

        String string = getText().toString();
        int index = string.indexOf("@");
        String reset;
        if (index != -1) {
            reset = string.substring(0, index);
        } else {
            reset = string;
        }//end if
        super.replaceText(reset + text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.i(TAG, text.toString() + "   " + keyCode);
        String filtString = text.toString();
        int index = filtString.indexOf("@");
        // Without an '@' there is nothing to match, so any open drop-down closes. For "ann@ho",
        // only "@ho" is filtered, and the adapter's prefix filter keeps "@hotmail.com".
        if (index == -1) {
            dismissDropDown();
        } else {
            String reset = filtString.substring(index);
            super.performFiltering(reset, keyCode);
        }//end if
    }//end performFiltering()

    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {
        //use email_auto_complete_item as
        //display layout
        public EmailAutoCompleteAdapter(Context context, int resId, String[] array) {
            super(context, resId, array);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "in GetView");

            if (convertView == null) {
                // Rows are inflated without a parent, and a given convertView is reused. The row
                // layout must hold a TextView with id tv.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.email_auto_complete_item, null);
            }

            // ArrayAdapter has no getText, so this call reads the outer view's current text. Each
            // row therefore previews the typed local part plus this item's suffix.
            String textViewStr = getText().toString();
            TextView textView = convertView.findViewById(R.id.tv);
            int index = textViewStr.indexOf("@");
            String reset;

            if (index != -1) {
                reset = textViewStr.substring(0, index);
            } else {
                reset = textViewStr;
            }//end if
            textView.setText(reset + getItem(position));

            Log.i(TAG, textView.getText().toString());

            return convertView;
        }
    }//end Adapter class
}//end autoCompleteTextView class
