/*
 * Runs JoinGroupByQRCodeService against the GroupRestServer stub, whose base URL is saved as the
 * REST server address. A first scan takes two server requests, caches the group as an active
 * member and opens its conversation. A second scan opens it again with no new request. Group id 0
 * is refused before any request. An unknown group shows the join failure toast, caches nothing and
 * opens nothing.
 */
package com.taltevo.android.group.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.stub.GroupRestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupByQRCodeServiceTest {
    private static final long GROUP_ID = 1001;

    private Application app;
    private GroupRestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new GroupRestServer(GROUP_ID);
        // getUrl reads this address when each request is built, so every call reaches the stub.
        LocalPreferences.saveString(app, LocalPreferences.KEY_SERVER_BASE, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Scans a QR code as startService does, then waits on the main looper until the service ends. */
    private void scan(long groupId) throws InterruptedException {
        JoinGroupByQRCodeService.startService(app, groupId, 7);
        // Under Robolectric, startService only records the intent, so the test takes it back and
        // runs the service by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        JoinGroupByQRCodeService service = Robolectric.buildService(JoinGroupByQRCodeService.class, intent)
                .create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        // Volley answers and posted toasts run on the main looper, so it is idled every 10 ms
        // until the service stops itself or 10 s pass.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // One more idle runs anything posted as the service stopped, such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertConversationOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        // A group conversation is expected to open with type 2.
        assertEquals(2, started.getIntExtra(ConversationActivity.KEY_CONVERSATION_TYPE, 0));
        assertEquals(GROUP_ID, started.getLongExtra(ConversationActivity.KEY_CONVERSATION_ID, 0));
    }

    @Test
    public void scanJoinsOnTheServerThenOpensFromTheCache() throws Exception {
        scan(GROUP_ID);
        assertConversationOpened();
        GroupDTO cached = GroupCacheSupport.getByGroupId(app, GROUP_ID);
        // The cached copy must show membership as ACTIVE, whose code is 3.
        assertEquals(GroupMemberStatus.ACTIVE.getCode(), (byte) cached.getMemberStatus());
        assertEquals(2, server.getRequestCount());

        scan(GROUP_ID);
        assertConversationOpened();
        // The count stays at 2: the second scan is answered from the cache.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void groupIdZeroIsInvalid() throws Exception {
        scan(0);
        assertEquals(app.getString(R.string.toast_invalid_group), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unknownGroupFailsToJoin() throws Exception {
        scan(404);
        assertEquals(app.getString(R.string.ng_join_fail), ShadowToast.getTextOfLatestToast());
        assertNull(GroupCacheSupport.getByGroupId(app, 404));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
