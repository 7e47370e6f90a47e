/*
 * Exercises MessageDbHelper's chat cache directly. signInAs sets only the in-memory
 * ThreeFanApp.userInfo, and that user is the account the queries filter by. message() builds a row
 * with a fixed sender and the given chat, time, message id and owning account. The test saves rows
 * across chats, accounts and a duplicate, reads pages, checks the order of equal timestamps, then
 * switches account. The @After step signs out, so no stored user reaches the next test.
 */
package com.galbeto.threefan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageSenderBean;
import com.galbeto.threefan.bean.UserDetailBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The chat cache: pages of 20, newest first, per chat and signed-in account; the server's order within a second. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private static void signInAs(String userId) {
        UserDetailBean user = new UserDetailBean();
        user.setData(new UserDetailBean.UserDetailDataBean());
        user.getData().setUserId(userId);
        ThreeFanApp.userInfo = user;
    }

    @After
    public void signOut() {
        TestUsers.signOut();
    }

    private static MessageHistoryBean message(String chat, String messageId, long created, String currentUserId) {
        MessageSenderBean sender = new MessageSenderBean();
        sender.setUserId("7");
        sender.setName("ann");
        // The hash and text are both derived from the message id, so rows differ only through the
        // arguments given here.
        return new MessageHistoryBean(chat, created, "h" + messageId, "text " + messageId, 1, null, null,
                currentUserId, 0, messageId, sender);
    }

    @Test
    public void messageHistoryIsPagedNewestFirstPerChatAndAccount() {
        signInAs("100");
        for (int i = 0; i < 25; i++) {
            MessageDbHelper.saveMessageHistory(message("chat-a", "a" + i, 1000 + i, "100"));
        }
        MessageDbHelper.saveMessageHistory(message("chat-b", "b0", 5000, "100"));
        MessageDbHelper.saveMessageHistory(message("chat-a", "other", 9000, "200"));
        MessageDbHelper.saveMessageHistory(message("chat-a", "a3", 1003, "100")); // saved again: replaces

        List<MessageHistoryBean> first = MessageDbHelper.getMessageListHistory("chat-a", 0);
        // Chat-a for account 100 holds a0 to a24, 25 rows, with the resaved a3 counted once. Page
        // 0 is a24 down to a5 (20 rows) and page 1 is a4 down to a0 (5 rows). The chat-b row and
        // the account-200 row are left out.
        assertEquals(20, first.size());
        assertEquals("a24", first.get(0).getMessageId());
        List<MessageHistoryBean> second = MessageDbHelper.getMessageListHistory("chat-a", 1);
        assertEquals(5, second.size());
        assertEquals("a0", second.get(4).getMessageId());

        // A history page (newest first) saved within one second keeps the server's order.
        for (String historyId : new String[]{"302", "301"}) {
            // Both rows share created 7000, so only their history ids set the order; 302 is saved
            // first, as a newest-first page arrives.
            MessageHistoryBean m = message("chat-c", "c" + historyId, 7000, "100");
            m.setHistoryId(historyId);
            MessageDbHelper.saveMessageHistory(m);
        }
        assertEquals("c302", MessageDbHelper.getMessageListHistory("chat-c", 0).get(0).getMessageId());

        // As account 200, chat-a holds only the row saved with currentUserId 200, and a3 is not
        // found because it belongs to account 100.
        signInAs("200");
        assertEquals(1, MessageDbHelper.getMessageListHistory("chat-a", 0).size());
        assertTrue(MessageDbHelper.getMessageListHistoryByMessageId("a3").isEmpty());
    }
}
