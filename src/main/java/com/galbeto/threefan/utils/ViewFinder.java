package com.galbeto.threefan.utils;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;

import com.galbeto.threefan.utils.viewinject.utils.ResourcesUtils;

/**
 * Finds views by id name, in a view tree or in an activity's content. A preference group is
 * searched in the activity that shows it.
 */
public class ViewFinder {
    private View view;
    private Activity activity;

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public ViewFinder(PreferenceActivity preferenceActivity) {
        this.activity = preferenceActivity;
    }

    public ViewFinder(PreferenceGroup preferenceGroup) {
        if (preferenceGroup.getContext() instanceof Activity) {
            this.activity = (Activity) preferenceGroup.getContext();
        }
    }

    /**
     * With a parent id name the view is looked up inside that parent only; null if either is
     * missing.
     */
    public View findViewById(String idName, String parentIdName) {
        int id = ResourcesUtils.getId(null, idName);
        if (TextUtils.isEmpty(parentIdName)) {
            return findViewById(id);
        }
        View parent = findViewById(ResourcesUtils.getId(null, parentIdName));
        return parent == null ? null : parent.findViewById(id);
    }

    private View findViewById(int id) {
        if (view != null) {
            return view.findViewById(id);
        }
        return activity == null ? null : activity.findViewById(id);
    }
}
