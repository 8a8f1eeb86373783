/*
 * Checks SDK initialisation against the stub server. A valid game id gives what 8 with code 0,
 * stores the id in shared preferences and exposes the server's config through getUserInfo. A
 * refused id returns the server's own code, and an unreachable server returns -1.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseTest extends SdkTestBase {
    @Test
    public void initReportsSuccessAndKeepsTheServersConfig() {
        Object[] msg = init("5242");
        assertEquals(0, msg[1]);
        assertEquals("1", IZTLibBase.getUserInfo().get("config.permission.switch"));
        assertEquals("5242", ZTSharedPrefs.getString(activity, "game_id"));
        assertTrue(IZTLibBase.getInstance().isHasJoinQQGroup());
    }

    @Test
    public void initFailureReportsTheServersCodeOrNoAnswer() {
        assertEquals(1002, init("abc")[1]);
        messages.clear();
        // Nothing listens on port 1 of localhost, so the connection fails.
        setServer("http://127.0.0.1:1");
        assertEquals(-1, init("5242")[1]);
    }
}
