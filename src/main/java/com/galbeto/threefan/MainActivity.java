package com.galbeto.threefan;

import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;

/**
 * The main screen that the splash, sign-in and sign-up screens open.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends BaseActivity {

    @Override
    protected void initUI() {
    }
}
