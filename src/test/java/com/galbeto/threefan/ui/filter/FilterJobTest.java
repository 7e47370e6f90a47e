/*
 * Tests the filter screen as the search tab opens it, for a user who is not subscribed but still
 * has a saved filter that needs a subscription. The @Before signs up a user and stores that filter
 * through FilterUtils. Each test opens FilterActivity with the from-search extra and works its
 * controls. It then reads the saved FilterBean back and, where the query matters, sends it through
 * RestClient.getSearchList and checks the URL the backend received. tearDown is public and static
 * so LocationJobTest can share it.
 */
package com.galbeto.threefan.ui.filter;

import static com.galbeto.threefan.TestUsers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.utils.FilterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okhttp3.HttpUrl;

/** J14: the filter screen as the search tab opens it, for a non-subscriber. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {


    /** Closes the opened activities and leaves no filter or signed-in user behind (both outlive a test). */
    public static void tearDown() {
        TestUsers.closeOpened();
        FilterUtils.getInstance().clearFilterBean();
        TestUsers.signOut();
    }

    @After
    public void closeAndSignOut() {
        tearDown();
    }

    @Before
    public void nonSubscriberWithLeftoverVipFilter() throws Exception {
        TestUsers.signUp(TestUsers.uniqueName("filt"), "secret1");
        // Left from a lapsed subscription: online first, within distanceArray[2] miles.
        FilterBean old = new FilterBean();
        old.setMatchGender(new ArrayList<>());
        old.setSortByType("2");
        old.setDistanceProgress(40);
        FilterUtils.getInstance().putFilterBean(old);
    }

    private static FilterActivity openFromSearch() {
        Intent intent = new Intent(ThreeFanApp.getContext(), FilterActivity.class);
        // This extra is what marks the screen as opened from search.
        intent.putExtra("INTENT_FILTER_OPEN_FROM_SEARCH", true);
        return open(FilterActivity.class, intent);
    }

    @Test
    public void savedForNonSubscriberKeepsLatestOrderAndNoDistance() throws Exception {
        // For a non-subscriber the online-first box and the distance slider are disabled, and the
        // upgrade link beside online first starts PaymentActivity.
        FilterActivity filter = openFromSearch();
        assertFalse(filter.findViewById(R.id.cbOnlineFirst).isEnabled());
        assertFalse(filter.findViewById(R.id.distanceRange).isEnabled());
        filter.findViewById(R.id.upgradeOnlineFirst).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        // Saving after picking female rewrites the leftover filter. Progress becomes 120, and the
        // query goes out with orderBy=latest, no find[distance], and find[gender]=1, the female
        // item's value.
        filter.findViewById(R.id.lnlGenderFemale).performClick();
        filter.findViewById(R.id.ivDone).performClick();
        assertTrue(filter.isFinishing());

        FilterBean saved = FilterUtils.getInstance().getFilterBean();
        assertEquals(120, saved.getDistanceProgress());
        assertEquals(1, ((DataItemBean) saved.getMatchGender().get(0)).getValue());
        RestClient.getSearchList("0", saved).execute();
        HttpUrl sent = TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl();
        assertEquals("latest", sent.queryParameter("orderBy"));
        assertNull(sent.queryParameter("find[distance]"));
        assertEquals("1", sent.queryParameter("find[gender]"));
    }

    @Test
    public void subscriberSavesOrderAndDistance() throws Exception {
        // Subscribed before opening, so the slider is live and the stored progress 40 goes out
        // with type=nearBy.
        TestUsers.subscribe();
        FilterActivity filter = openFromSearch();
        assertTrue(filter.findViewById(R.id.distanceRange).isEnabled());
        filter.findViewById(R.id.cbVerifyFirst).performClick(); // replaces online first
        filter.findViewById(R.id.ivDone).performClick();
        RestClient.getSearchList("0", FilterUtils.getInstance().getFilterBean()).execute();
        HttpUrl sent = TestThreeFanApp.backend.lastRequest("v1/search").getRequestUrl();
        assertEquals("verified", sent.queryParameter("orderBy"));
        assertEquals("nearBy", sent.queryParameter("type"));
        assertEquals("50", sent.queryParameter("find[distance]")); // progress 40: distanceArray[2]
    }

    @Test
    public void closeRestoresWhatWasThere() {
        // ivClose discards the edits. The male choice and any-where toggle are not saved, and the
        // stored filter keeps the empty gender list, anyWhere 0 and sort "2" from setup.
        FilterActivity filter = openFromSearch();
        filter.findViewById(R.id.lnlGenderMale).performClick();
        filter.findViewById(R.id.cbAnyWhere).performClick();
        filter.findViewById(R.id.ivClose).performClick();
        assertTrue(filter.isFinishing());
        FilterBean kept = FilterUtils.getInstance().getFilterBean();
        assertTrue(kept.getMatchGender().isEmpty());
        assertEquals(0, kept.getAnyWhere());
        assertEquals("2", kept.getSortByType());
    }

    @Test
    public void upgradeReenablesTheSortChoices() throws Exception {
        FilterActivity filter = openFromSearch();
        // The screen must react to the subscription change while it is open, re-enabling the box
        // and hiding the upgrade link without being reopened.
        TestUsers.subscribe(); // while the filter screen is open
        assertTrue(filter.findViewById(R.id.cbOnlineFirst).isEnabled());
        assertEquals(View.GONE, filter.findViewById(R.id.upgradeOnlineFirst).getVisibility());
    }
}
