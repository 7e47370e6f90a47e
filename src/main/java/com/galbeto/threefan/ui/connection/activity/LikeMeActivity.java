/*
 * Hosts LikeMeFragment in the lnlLikeMeContent container, adding it once in initUI, and closes the
 * screen when ivClose is tapped.
 */
package com.galbeto.threefan.ui.connection.activity;

import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.ui.connection.fragment.LikeMeFragment;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

@BindLayoutById(layoutId = "activity_like_me")
public class LikeMeActivity extends BaseActivity {
    @Override
    protected void initUI() {
        LikeMeFragment fragment = new LikeMeFragment();
        // replace swaps out whatever fragment the container holds, and commitAllowingStateLoss
        // lets the commit run even after the state has been saved, at the risk of it being lost on
        // restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.lnlLikeMeContent, fragment).commitAllowingStateLoss();
    }

    @Override
    @OnClickEvent(ids = "ivClose")
    public void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.getId() == R.id.ivClose) {
            finish();
        }
    }
}
