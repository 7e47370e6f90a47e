/*
 * Tests choosing a place by hand and locating the device automatically. The @Before stores a local
 * user, clears any filter, grants both location permissions and leaves only GPS on; it keeps the
 * LocationManager so tests can switch GPS off or feed it a fix. choose() opens one of
 * ChooseLocationActivity's bottom sheets, waits for its rows, lays the sheet out and taps a row by
 * its text. The tests chain it country, state, city and check the ids that reach FilterActivity
 * and the saved filter. Others shadow Geocoder to answer Los Angeles, or let the fix time out or
 * GPS be off, and follow the dialogs PublishAdActivity then shows.
 */
package com.galbeto.threefan.ui.filter;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.dialog.LocationChooseDialog;
import com.galbeto.threefan.ui.ad.activity.PublishAdActivity;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.location.LocationCustomManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J15: choosing a place by hand, and auto-locating from the device's fix and the geocoder's answer. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    /**
     * The platform's LocationManager; its shadow lets tests toggle providers and push a simulated
     * fix.
     */
    private LocationManager platform;

    @Before
    public void signedInWithLocationOn() {
        // The user is only saved locally with empty details; unlike the other job tests, no
        // account is made on the server.
        UserDetailBean user = new UserDetailBean();
        user.setData(new UserDetailBean.UserDetailDataBean());
        ThreeFanApp.saveUserInfo(user);
        FilterUtils.getInstance().clearFilterBean();
        // With network off and GPS on, a location can only come from GPS, which simulateLocation
        // feeds.
        shadowOf(ThreeFanApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        platform = (LocationManager) ThreeFanApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void closeAndSignOut() {
        // Shares FilterJobTest's cleanup, which also clears the filter the location tests save.
        FilterJobTest.tearDown();
    }


    /** Taps the row named name in the bottom sheet that the tap on row opened. */
    private static void choose(Activity screen, int row, String name) throws InterruptedException {
        // The sheet's list fills from an asynchronous query, so waitFor polls its adapter until
        // rows exist.
        screen.findViewById(row).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.mRvData);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the sheet's decor view at 720 by 2400 makes the RecyclerView
        // create child views for the rows that fit. Only those rows are searched, so a name
        // further down fails with "not listed". Tapping the match must close the sheet.
        View root = sheet.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tvContent)).getText().toString())) {
                item.performClick();
                assertFalse(sheet.isShowing());
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void placeChosenCountryStateCityComesBackWithIds() throws Exception {
        // Tapping the filter's location row starts ChooseLocationActivity for a result. The test
        // opens that same intent itself, picks country, state and city, and returns the result to
        // the filter with receiveResult.
        Intent open = new Intent(ThreeFanApp.getContext(), FilterActivity.class);
        FilterActivity filter = TestUsers.open(FilterActivity.class, open);
        filter.findViewById(R.id.lnlLocation).performClick();
        Intent ask = shadowOf(filter).getNextStartedActivityForResult().intent;
        ChooseLocationActivity screen = TestUsers.open(ChooseLocationActivity.class, ask);

        choose(screen, R.id.lnlCountry, "United States");
        choose(screen, R.id.lnlState, "California");
        choose(screen, R.id.lnlCity, "Los Angeles");
        screen.findViewById(R.id.ivDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result carries one id for each picked level.
        ProfileLocationBean place = (ProfileLocationBean) result.getSerializableExtra("EXTRA_PROFILE_LOCATION");
        assertEquals(237, place.getCountry().getValue());
        assertEquals(1001, place.getState().getValue());
        assertEquals(100001, place.getCity().getValue());
        shadowOf(filter).receiveResult(ask, Activity.RESULT_OK, result);
        // The filter must show the place as city, state, country, and on Done save the city id
        // with anyWhere 0.
        assertEquals("Los Angeles, California, United States", ((TextView) filter.findViewById(R.id.tvLocation)).getText().toString());
        filter.findViewById(R.id.ivDone).performClick();
        FilterBean saved = FilterUtils.getInstance().getFilterBean();
        assertEquals(100001, saved.getProfileLocationBean().getCity().getValue());
        assertEquals(0, saved.getAnyWhere());
    }

    /** The query's rows reach the sheet's list only on the main thread, with the adapter told, not while it shows. */
    @Test
    public void sheetRowsArriveOnTheMainThread() throws Exception {
        // Reads the sheet's private handler by reflection. It waits up to 300 × 50 ms, about 15 s,
        // for the CHOOSE_TYPE_COUNTRY message that marks the query answered.
        ChooseLocationActivity screen = TestUsers.open(ChooseLocationActivity.class, new Intent(ThreeFanApp.getContext(), ChooseLocationActivity.class));
        screen.findViewById(R.id.lnlCountry).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.mRvData);
        Field field = LocationChooseDialog.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(sheet);
        for (int i = 0; i < 300 && !handler.hasMessages(LocationChooseDialog.CHOOSE_TYPE_COUNTRY); i++) {
            Thread.sleep(50);
        }
        assertTrue("query answered", handler.hasMessages(LocationChooseDialog.CHOOSE_TYPE_COUNTRY));
        // The message sits queued until the main looper is idled, so the adapter must still be
        // empty; idling delivers it and more than four countries appear.
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getAdapter().getItemCount() > 4);
    }

    /** The host's geocoder: every point is in Los Angeles. */
    @Implements(Geocoder.class)
    public static class LosAngelesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address answer = new Address(Locale.US);
            answer.setCountryName("United States");
            answer.setAdminArea("California");
            answer.setLocality("Los Angeles");
            return Collections.singletonList(answer);
        }
    }

    @Test
    @Config(shadows = LosAngelesGeocoder.class)
    public void autoLocateFromFixAndGeocoderAnswerFillsThePlace() throws Exception {
        // The array lets the lambda keep whatever LocationBean the manager reports.
        LocationCustomManager manager = new LocationCustomManager();
        LocationBean[] found = new LocationBean[1];
        manager.updateLocation((code, location) -> found[0] = location);

        // A GPS fix stamped now with 3 m accuracy. The manager must turn the geocoder's names into
        // the country, state and city ids checked below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.05);
        fix.setLongitude(-118.24);
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(platform).simulateLocation(fix);
        waitFor(() -> found[0] != null);
        assertEquals("Los Angeles", found[0].getCityName());
        assertEquals(237, found[0].getCountryId());
        assertEquals(1001, found[0].getStateId());
        assertEquals(100001, found[0].getCityId());
    }

    @Test
    public void failedFixOffersManualChoiceWhereStateIsRequired() throws Exception {
        // GPS is on but no fix is ever simulated, so idling seven seconds runs out the providers'
        // waits and the failure dialog appears.
        PublishAdActivity publish = TestUsers.open(PublishAdActivity.class, null);
        publish.findViewById(R.id.tvLocation).performClick();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the providers' wait periods pass without a fix
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(publish.getString(R.string.Failed_to_Get_Location_content), ((TextView) failed.findViewById(R.id.tvContent)).getText().toString());
        failed.findViewById(R.id.rlOption).performClick(); // "Select manually"
        // Its manual option must start ChooseLocationActivity for a result.
        Intent ask = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(ChooseLocationActivity.class.getName(), ask.getComponent().getClassName());

        // Harmless mistake: done with a country but no state, where the sign flow requires one.
        ChooseLocationActivity screen = TestUsers.open(ChooseLocationActivity.class, ask);
        // Opened with the intent from the publish screen, the chooser keeps Done disabled with
        // only a country and enables it once a state is chosen.
        choose(screen, R.id.lnlCountry, "Canada");
        assertFalse(screen.findViewById(R.id.ivDone).isEnabled());
        choose(screen, R.id.lnlState, "Ontario");
        assertTrue(screen.findViewById(R.id.ivDone).isEnabled());
    }

    @Test
    public void locationOffOffersSettingsOrManualChoice() {
        // No provider is on now, so the tap shows the open-GPS tip and its rlOption opens the
        // system location settings.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PublishAdActivity publish = TestUsers.open(PublishAdActivity.class, null);
        publish.findViewById(R.id.tvLocation).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(publish.getString(R.string.open_gps_tip), ((TextView) ask.findViewById(R.id.tvContent)).getText().toString());
        ask.findViewById(R.id.rlOption).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(publish).getNextStartedActivity().getAction());
        // A second tap shows the tip again, and its rlCancel leads to the manual chooser instead.
        publish.findViewById(R.id.tvLocation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick(); // "Not allow"
        assertEquals(ChooseLocationActivity.class.getName(), shadowOf(publish).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
