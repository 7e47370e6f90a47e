package com.galbeto.threefan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** FilterUtils keeps the filter across a restart until cleared; the view injector wires @OnClickEvent methods. */
@RunWith(RobolectricTestRunner.class)
public class FilterAndInjectTest {

    /** A fresh FilterUtils as after a restart: only what it stored remains. */
    private static FilterUtils restarted() throws Exception {
        Field instance = FilterUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FilterUtils.getInstance().init(ThreeFanApp.getContext());
        return FilterUtils.getInstance();
    }

    @Test
    public void filterIsStoredUntilCleared() throws Exception {
        FilterBean filter = new FilterBean();
        filter.setDistanceProgress(30);
        FilterUtils.getInstance().putFilterBean(filter);
        assertSame(filter, FilterUtils.getInstance().getFilterBean());
        FilterBean read = restarted().getFilterBean();
        assertNotSame(filter, read);
        assertEquals(30, read.getDistanceProgress());
        assertTrue(read.getMatchGender().isEmpty());

        FilterUtils.getInstance().clearFilterBean();
        assertEquals(120, restarted().getFilterBean().getDistanceProgress());
    }

    static class Handler {
        int clicks;

        @OnClickEvent(ids = {"ivClose"})
        private void onClick(View view) {
            if (view.getId() == R.id.ivClose) {
                clicks++;
            }
        }
    }

    @Test
    public void onClickEventMethodIsCalledOnClick() {
        FrameLayout root = new FrameLayout(ThreeFanApp.getContext());
        View close = new View(ThreeFanApp.getContext());
        close.setId(R.id.ivClose);
        root.addView(close);
        Handler handler = new Handler();
        InjectViewUtils.getInstance(ThreeFanApp.getContext()).inject(handler, root);
        close.performClick();
        assertEquals(1, handler.clicks);
    }
}
