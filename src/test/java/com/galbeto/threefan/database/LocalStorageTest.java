package com.galbeto.threefan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageSenderBean;
import com.galbeto.threefan.bean.StateBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UnreadMessageCountBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.cache.LikeUserAdCountStore;
import com.galbeto.threefan.cache.ShowCheckLikeTimeStore;
import com.galbeto.threefan.cache.UserNameStore;
import com.galbeto.threefan.cache.UserPasswordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's local storage: chat history and unread counts, place names, the stored user and the small stores. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private static void signInAs(String userId) {
        UserDetailBean user = new UserDetailBean();
        user.setData(new UserDetailBean.UserDetailDataBean());
        user.getData().setUserId(userId);
        ThreeFanApp.userInfo = user;
    }

    private static MessageHistoryBean message(String chat, String messageId, long created, String currentUserId) {
        MessageSenderBean sender = new MessageSenderBean();
        sender.setUserId("7");
        sender.setName("ann");
        return new MessageHistoryBean(chat, created, "h" + messageId, "text " + messageId, 1, null, null,
                currentUserId, 0, messageId, sender);
    }

    @Test
    public void messageHistoryIsSavedUpdatedAndPagedPerChatAndAccount() {
        signInAs("100");
        for (int i = 0; i < 25; i++) {
            MessageDbHelper.saveMessageHistory(message("chat-a", "a" + i, 1000 + i, "100"));
        }
        MessageDbHelper.saveMessageHistory(message("chat-b", "b0", 5000, "100"));
        MessageDbHelper.saveMessageHistory(message("chat-a", "other", 9000, "200"));
        MessageDbHelper.saveMessageHistory(message("chat-a", "a3", 1003, "100")); // saved again: replaces

        List<MessageHistoryBean> first = MessageDbHelper.getMessageListHistory("chat-a", 0);
        assertEquals(20, first.size());
        assertEquals("a24", first.get(0).getMessageId());
        assertEquals("ann", first.get(0).getSender().getName());
        List<MessageHistoryBean> second = MessageDbHelper.getMessageListHistory("chat-a", 1);
        assertEquals(5, second.size());
        assertEquals("a0", second.get(4).getMessageId());

        // A history page (newest first) saved within one second keeps the server's order.
        for (String historyId : new String[]{"302", "301"}) {
            MessageHistoryBean m = message("chat-c", "c" + historyId, 7000, "100");
            m.setHistoryId(historyId);
            MessageDbHelper.saveMessageHistory(m);
        }
        assertEquals("c302", MessageDbHelper.getMessageListHistory("chat-c", 0).get(0).getMessageId());

        MessageHistoryBean changed = MessageDbHelper.getMessageListHistoryByMessageId("a3").get(0);
        changed.setType(8);
        changed.setMessage("[Ended video call]");
        changed.setLocalUrl("/sdcard/a3.jpg");
        MessageDbHelper.updateMessageHistory(changed);
        MessageHistoryBean read = MessageDbHelper.getMessageListHistoryByMessageId("a3").get(0);
        assertEquals(8, read.getType());
        assertEquals("[Ended video call]", read.getMessage());
        assertEquals("/sdcard/a3.jpg", read.getLocalUrl());
        assertEquals("chat-a", read.getChatroomId());

        signInAs("200");
        assertEquals(1, MessageDbHelper.getMessageListHistory("chat-a", 0).size());
        assertTrue(MessageDbHelper.getMessageListHistoryByMessageId("a3").isEmpty());
    }

    @Test
    public void unreadCountIsKeptPerContactAndAccount() {
        UnreadMessageCountBean count = new UnreadMessageCountBean();
        count.setUserId("7");
        count.setSelfUserId("100");
        count.setCount(0);
        MessageCountDbHelper.updateMessageCount(count); // no row yet: nothing written
        assertTrue(MessageCountDbHelper.getMessageCountById("7", "100").isEmpty());
        count.setCount(2);
        MessageCountDbHelper.saveMessageCount(count);
        count.setCount(3);
        MessageCountDbHelper.saveMessageCount(count);
        assertEquals(3, MessageCountDbHelper.getMessageCountById("7", "100").get(0).getCount());
        assertTrue(MessageCountDbHelper.getMessageCountById("7", "200").isEmpty());
        count.setCount(0);
        MessageCountDbHelper.updateMessageCount(count);
        List<UnreadMessageCountBean> list = MessageCountDbHelper.getMessageCountById("7", "100");
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).getCount());
    }

    @Test
    public void placeNamesAreLookedUpByIdAndName() {
        LocationDao dao = new LocationDao(ThreeFanApp.getContext());
        List<CountryBean> countries = dao.queryAllCountry();
        assertTrue(countries.stream().anyMatch(c -> c.getCouId() == 237 && c.getName().equals("United States")));
        assertTrue(countries.stream().anyMatch(c -> c.getCouId() == 236));
        assertTrue(countries.stream().anyMatch(c -> c.getCouId() == 42));
        assertTrue(countries.stream().anyMatch(c -> c.getCouId() == 14));
        assertEquals(237, dao.queryCountryByName("united states").getCouId());
        assertNull(dao.queryCountryByName("Atlantis"));

        List<StateBean> states = dao.queryStateByCountryId("237");
        assertTrue(states.stream().anyMatch(s -> s.getName().equals("California")));
        assertFalse(states.stream().anyMatch(s -> s.getName().equals("Ontario")));
        StateBean california = dao.queryStateByNameAndCountryID("California", "237");
        assertNull(dao.queryStateByNameAndCountryID("California", "42"));

        List<CityBean> cities = dao.queryCityByStateId("" + california.getSttId());
        assertFalse(cities.isEmpty());
        CityBean city = cities.get(0);
        assertEquals(city.getCitId(), dao.queryCityByNameAndStateID(city.getName(), "" + california.getSttId()).getCitId());
        assertNull(dao.queryCityByNameAndStateID(city.getName(), "" + dao.queryStateByNameAndCountryID("Texas", "237").getSttId()));
    }

    @Test
    public void storedUserAndStoresSurviveANewInstance() {
        UserDetailBean user = new UserDetailBean();
        user.setData(new UserDetailBean.UserDetailDataBean());
        user.getData().setUserId("42");
        user.getData().setUsername("storeduser");
        TokenInfoBean token = new TokenInfoBean();
        token.setAccess_token("token-42");
        user.setToken(token);
        new UserDetailDao(ThreeFanApp.getContext()).addUser(user);
        UserDetailBean read = new UserDetailDao(ThreeFanApp.getContext()).queryUser();
        assertEquals("storeduser", read.getData().getUsername());
        assertEquals("token-42", read.getToken().getAccess_token());
        new UserDetailDao(ThreeFanApp.getContext()).addUser(null);
        assertNull(new UserDetailDao(ThreeFanApp.getContext()).queryUser());

        Activity one = Robolectric.buildActivity(Activity.class).get();
        Activity two = Robolectric.buildActivity(Activity.class).get();
        UserNameStore.store(one, "storeduser");
        UserPasswordStore.store(one, "secret123");
        LikeUserAdCountStore.store(one, 4);
        // The framework's clock under Robolectric starts in 1970: set it to the app's (real) time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        assertFalse(ShowCheckLikeTimeStore.hasShowToday(two));
        ShowCheckLikeTimeStore.saveShowTime(one);
        assertEquals("storeduser", UserNameStore.fetch(two));
        assertEquals("secret123", UserPasswordStore.fetch(two));
        assertEquals(4, LikeUserAdCountStore.fetch(two));
        assertTrue(ShowCheckLikeTimeStore.hasShowToday(two));
        LikeUserAdCountStore.clear(two);
        assertEquals(0, LikeUserAdCountStore.fetch(one));
    }
}
