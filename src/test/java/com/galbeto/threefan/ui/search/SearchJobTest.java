/*
 * Robolectric tests of the search tab and of SearchActivity, the pager that opens on a tapped
 * user, run against TestThreeFanApp.backend. Each test first creates users with register, which
 * calls RestClient synchronously. It then signs up a fresh seeker and stores the criteria with
 * saveFilter, so the search requests the app sends carry that filter. Results are checked in the
 * UI, in intents read from Robolectric shadows, and in the query parameters of the last recorded
 * v1/search request (cityId, orderBy, refresh, lastId). After each test, closeAndSignOut hands
 * cleanup to FilterJobTest.tearDown.
 */
package com.galbeto.threefan.ui.search;

import static com.galbeto.threefan.TestUsers.open;
import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ui.filter.FilterJobTest;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.MatchAge;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.filter.FilterActivity;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.search.activity.SearchActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.view.WidgetsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;

/** J13: the search tab of the main screen lists the stand-in's users that match the saved filter, pages on, and a tap opens SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {



    @After
    public void closeAndSignOut() {
        // Shares FilterJobTest's teardown, so both classes leave the same app state behind for
        // later tests.
        FilterJobTest.tearDown();
    }

    /**
     * Location and gender fields take DataItemBean wrappers rather than plain ints; only value is
     * set here.
     */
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
        // uniqueName keeps the users made in a loop distinct. The email and the ad title are built
        // from it, which is how the test later ties an ad title back to the user it tapped.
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
        // execute runs the call on the test thread. A null data field fails the test at
        // registration, not later as a puzzling empty search.
        assertNotNull(RestClient.register(info).execute().body().getData());
        return info.getName();
    }

    /** Saves the filter as FilterActivity does: women aged min..max in Auckland. */
    private static void saveFilter(int min, int max) {
        // Uses the same location values as register and gender value 1, the gender register sets,
        // so registered users fall inside the filter unless their age is out of range.
        FilterBean filter = new FilterBean();
        filter.setDistanceProgress(120);
        List<DataItemBean> genders = new ArrayList<>();
        genders.add(item(1));
        filter.setMatchGender(genders);
        MatchAge age = new MatchAge();
        age.setMin(min);
        age.setMax(max);
        filter.setMatchAge(age);
        ProfileLocationBean place = new ProfileLocationBean();
        place.setCountry(item(158));
        place.setState(item(8001));
        place.setCity(item(800001));
        filter.setProfileLocationBean(place);
        // Stored in the FilterUtils singleton, which the like check in the first test reads back
        // with getFilterBean before calling RestClient.getSearchList.
        FilterUtils.getInstance().putFilterBean(filter);
    }

    @Test
    public void listsMatchingUsersPagesOnAndOpensTappedUser() throws Exception {
        // 23 matching users: the first load is expected to show 20, and the load-more step brings
        // the remaining 3.
        Set<String> matching = new HashSet<>();
        for (int i = 0; i < 23; i++) {
            matching.add(register(71));
        }
        // Age 70 sits one below the minimum of 71. The set equality checked after the tap proves
        // this user is never listed.
        register(70); // same place, outside the age range
        TestUsers.signUp(TestUsers.uniqueName("seeker"), "secret1"); // a non-subscriber
        saveFilter(71, 75);

        SearchFragment fragment = (SearchFragment) TestUsers.tab(R.id.ivNavSearch);
        Activity host = fragment.requireActivity();
        RecyclerView grid = fragment.getView().findViewById(R.id.mRecyclerView);
        // waitFor polls because the search runs asynchronously. 20 is the tile count after the
        // first load.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        RecordedRequest first = TestThreeFanApp.backend.lastRequest("v1/search");
        // The request's city id is the filter's city value, sent as a string.
        assertEquals("800001", first.getRequestUrl().queryParameter("find[cityId]"));
        assertEquals("latest", first.getRequestUrl().queryParameter("orderBy"));

        fragment.getSmartRefreshLayout().autoLoadMore(); // the grid pulled up past its end
        waitFor(() -> grid.getAdapter().getItemCount() == 23);
        // 20 + 3 = 23 tiles, and the follow-up request carries refresh "0", unlike the first load.
        assertEquals("0", TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl().queryParameter("refresh"));

        // View holders exist only after layout; without settle, findViewHolderForAdapterPosition
        // returns null and the click fails.
        settle(); // lay the grid out
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries every user loaded so far, not just the tapped one. Comparing as sets
        // ignores result order, which the test does not fix.
        List<SearchListBean> passed = (List<SearchListBean>) open.getSerializableExtra("INTENT_SEARCH_LIST");
        Set<String> shown = new HashSet<>();
        for (SearchListBean user : passed) {
            shown.add(user.getUsername());
        }
        assertEquals(matching, shown);
        SearchListBean tapped = passed.get(0);

        SearchActivity page = open(SearchActivity.class, open);
        assertEquals(tapped.getUsername(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The first page shows the tapped user's ad.
        Fragment shownPage = page.getSupportFragmentManager().getFragments().get(0);
        RecyclerView ads = shownPage.getView().findViewById(R.id.mRecyclerView);
        // settle runs inside the condition because the pager lays out its pages over several
        // frames. Waiting on the adapter count alone could pass before the row view exists.
        waitFor(() -> {
            settle(); // frames too: the pager lays out its pages
            return ads.getAdapter().getItemCount() == 1 && ads.getChildCount() == 1;
        });
        // register set each title as "Hello from " plus the name, so this shows the ad belongs to
        // the tapped user.
        assertEquals("Hello from " + tapped.getUsername(), ((TextView) ads.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // The bottom bar: chat opens the conversation with the user, like likes the user's first ad.
        shownPage.getView().findViewById(R.id.ivChat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(tapped.getUserId(), chat.getStringExtra("INTENT_CHAT_USER_ID"));
        shownPage.getView().findViewById(R.id.ivLike).performClick();
        // The like is sent asynchronously, so the test polls a fresh search (refresh "0", saved
        // filter) until the tapped user comes back with iLiked 1. If the user is missing, the
        // condition returns false and polling continues. The IOException is rethrown unchecked
        // because the lambda cannot throw checked exceptions.
        waitFor(() -> {
            try {
                for (SearchListBean user : RestClient.getSearchList("0", FilterUtils.getInstance().getFilterBean()).execute().body().getData()) {
                    if (user.getUserId().equals(tapped.getUserId())) {
                        return user.getiLiked() == 1;
                    }
                }
                return false;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // A block elsewhere removes the user's tile from the grid.
        EventUtils.post(new BlockUserEvent(tapped.getUserId()));
        // Checked right after the post, with no waitFor: 23 tiles minus the blocked user gives 22.
        assertEquals(22, grid.getAdapter().getItemCount());

        fragment.getView().findViewById(R.id.ivFilter).performClick();
        Intent filter = shadowOf(host).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The flag is read with a default of false, so the assertion fails if the extra is absent.
        assertTrue(filter.getBooleanExtra("INTENT_FILTER_OPEN_FROM_SEARCH", false)); // shows the distance control
    }

    @Test
    public void loadPastTheLastUserAnsweredWithAnErrorEndsTheLoadingView() throws Exception {
        register(78);
        String seeker = TestUsers.uniqueName("seeker");
        TestUsers.signUp(seeker, "secret1");
        saveFilter(78, 78);
        // Fetches the results directly, the way the search tab would have loaded them, to build
        // the intent by hand.
        List<SearchListBean> found = RestClient.getSearchList("0", FilterUtils.getInstance().getFilterBean()).execute().body().getData();
        Intent open = new Intent(ThreeFanApp.getContext(), SearchActivity.class);
        open.putExtra("INTENT_SEARCH_LIST", new ArrayList<>(found));
        SearchActivity page = open(SearchActivity.class, open);
        settle();
        // Blocking comes after the page opened, so only the load the next swipe triggers is
        // answered with an error.
        TestThreeFanApp.backend.blockUser(seeker); // the server now answers the seeker's calls with an error
        // There is one page, so swiping left asks for the users after it.
        WidgetsTest.swipeLeft(page.findViewById(R.id.vp_content));
        // Counts calls on the dispatcher that RestClient's builder gives its clients. Queued plus
        // running reaching 0 means the failing response has come back.
        okhttp3.Dispatcher calls = RestClient.httpClient.build().dispatcher();
        waitFor(() -> {
            settle();
            // lastId must be the resultId of the last user shown, found.get(0), proving this
            // request is the page-on load.
            return found.get(0).getResultId().equals(TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl().queryParameter("lastId"))
                    && calls.queuedCallsCount() + calls.runningCallsCount() == 0;
        });
        settle();
        // The screen's own loading view, beside its pager (each page has one of the same id).
        View loading = ((ViewGroup) page.findViewById(R.id.vp_content).getParent().getParent()).getChildAt(1);
        assertEquals(R.id.mProgressCombineView, loading.getId());
        // GONE after the error shows the failed load ended the loading state instead of leaving it
        // shown.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void swipingPastTheLastUserLoadsTheNextWithTheSearchBar() throws Exception {
        // Two users aged 77 with a filter of 77..77: exactly these two match, as the size check
        // confirms.
        register(77);
        register(77);
        TestUsers.signUp(TestUsers.uniqueName("seeker"), "secret1");
        saveFilter(77, 77);
        List<SearchListBean> found = RestClient.getSearchList("0", FilterUtils.getInstance().getFilterBean()).execute().body().getData();
        assertEquals(2, found.size());
        Intent open = new Intent(ThreeFanApp.getContext(), SearchActivity.class);
        // Only the first user is passed, so the pager starts at what it treats as the end of the
        // list.
        open.putExtra("INTENT_SEARCH_LIST", new ArrayList<>(found.subList(0, 1))); // the last tile loaded so far
        SearchActivity page = open(SearchActivity.class, open);
        ViewPager pager = page.findViewById(R.id.vp_content);
        settle();

        // Swiping past the only page loads the next user with lastId from found.get(0); the pager
        // then moves to item 1, the appended user.
        WidgetsTest.swipeLeft(pager);
        waitFor(() -> {
            settle();
            return pager.getCurrentItem() == 1;
        });
        assertEquals(found.get(1).getUsername(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(found.get(0).getResultId(), TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl().queryParameter("lastId"));
        // Pages added by the load keep the bottom bar (chat, like, video) of pages opened from search.
        waitFor(() -> {
            settle();
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                // A fragment with no view yet counts as not ready, so the wait goes on until every
                // page is laid out with its bottom bar visible.
                if (f.getView() == null || f.getView().findViewById(R.id.lnlBottom).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }
}
