package com.galbeto.threefan.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.MatchAge;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.search.activity.SearchActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/** J13: the search tab lists the stand-in's users that match the saved filter, pages on, and a tap opens SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // frames too: the pager lays out its pages
        }
        assertTrue(cond.getAsBoolean());
    }

    private static DataItemBean item(int value) {
        DataItemBean bean = new DataItemBean();
        bean.setValue(value);
        return bean;
    }

    /** Registers a user (female, in Auckland) through the app's RestClient; returns the username. */
    private static String register(int age) throws Exception {
        TestUsers.auth();
        RegisterInfoBean info = new RegisterInfoBean();
        info.setGender(1);
        info.setSeeking("2");
        info.setAge(age);
        info.setName(TestUsers.uniqueName("srch"));
        info.setEmail(info.getName() + "@example.com");
        info.setPassword("secret1");
        ProfileLocationBean place = new ProfileLocationBean();
        place.setCountry(item(158));
        place.setState(item(8001));
        place.setCity(item(800001));
        info.setLocationBean(place);
        info.setAttachId(""); // no avatar: the tile shows the default one
        info.setTitle("Hello from " + info.getName());
        info.setContent("Walks by the harbour and good coffee.");
        assertNotNull(RestClient.register(info).execute().body().getData());
        return info.getName();
    }

    @Test
    public void listsMatchingUsersPagesOnAndOpensTappedUser() throws Exception {
        Set<String> matching = new HashSet<>();
        for (int i = 0; i < 23; i++) {
            matching.add(register(71));
        }
        register(70); // same place, outside the age range
        TestUsers.signUp(TestUsers.uniqueName("seeker"), "secret1"); // a non-subscriber
        FilterBean filter = new FilterBean();
        filter.setDistanceProgress(120);
        List<DataItemBean> genders = new ArrayList<>();
        genders.add(item(1));
        filter.setMatchGender(genders);
        MatchAge age = new MatchAge();
        age.setMin(71);
        age.setMax(75);
        filter.setMatchAge(age);
        ProfileLocationBean place = new ProfileLocationBean();
        place.setCountry(item(158));
        place.setState(item(8001));
        place.setCity(item(800001));
        filter.setProfileLocationBean(place);
        FilterUtils.getInstance().putFilterBean(filter);

        // Hosted as MainActivity hosts its tab.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchFragment fragment = new SearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = host.findViewById(R.id.mRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        RecordedRequest first = TestThreeFanApp.backend.lastRequest("v1/search");
        assertEquals("800001", first.getRequestUrl().queryParameter("find[cityId]"));
        assertEquals("latest", first.getRequestUrl().queryParameter("orderBy"));

        fragment.onLoadMore(fragment.getSmartRefreshLayout()); // the grid pulled up past its end
        waitFor(() -> grid.getAdapter().getItemCount() == 23);
        assertEquals("0", TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl().queryParameter("refresh"));

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lay the grid out
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        List<SearchListBean> passed = (List<SearchListBean>) open.getSerializableExtra("INTENT_SEARCH_LIST");
        Set<String> shown = new HashSet<>();
        for (SearchListBean user : passed) {
            shown.add(user.getUsername());
        }
        assertEquals(matching, shown);
        SearchListBean tapped = passed.get(0);

        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals(tapped.getUsername(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The first page shows the tapped user's ad.
        Fragment shownPage = page.getSupportFragmentManager().getFragments().get(0);
        RecyclerView ads = shownPage.getView().findViewById(R.id.mRecyclerView);
        waitFor(() -> ads.getAdapter().getItemCount() == 1 && ads.getChildCount() == 1);
        assertEquals("Hello from " + tapped.getUsername(), ((TextView) ads.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // A block elsewhere removes the user's tile from the grid.
        EventUtils.post(new BlockUserEvent(tapped.getUserId()));
        assertEquals(22, grid.getAdapter().getItemCount());
    }
}
