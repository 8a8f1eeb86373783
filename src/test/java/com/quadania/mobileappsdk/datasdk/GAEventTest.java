/*
 * Checks that onGAEvent posts events to the stub event server, and what those events contain. The
 * send helper fires an event and then polls SdkEventStub.received until a /gadc/event request with
 * that event type appears. Each call therefore uses a distinct type so that it cannot match an
 * earlier request. The tests inspect the top-level fields and the base_data JSON. That JSON
 * includes battery values taken from a sticky broadcast, and it is reduced when config.gadc.is_gp
 * is 1.
 */
package com.quadania.mobileappsdk.datasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.data.GADCApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import stubserver.SdkEventStub;

@RunWith(RobolectricTestRunner.class)
public class GAEventTest extends SdkTestBase {

    /** Sends the event as the game does and returns what the event server took. */
    private Map<String, String> send(final String eventType, boolean collect) {
        IZTLibBase.getInstance().onGAEvent("5242", eventType, "{\"step\":3}", 1, collect);
        // A one-element array lets the lambda store the match, since a lambda can capture only
        // effectively final locals.
        final Map<String, String>[] taken = new Map[1];
        await(() -> {
            // Iterating over a copy keeps the loop unaffected by requests added while it runs.
            for (Map<String, String> r : new ArrayList<>(SdkEventStub.received)) {
                if ("/gadc/event".equals(r.get("path")) && eventType.equals(r.get("event_type"))) {
                    taken[0] = r;
                }
            }
            return taken[0] != null;
        });
        return taken[0];
    }

    @Test
    public void onGAEventSendsTheEventWithTheCollectedData() throws Exception {
        init("5242");
        // The sticky battery broadcast gives the collector level 80 of scale 100 and a voltage of
        // 4012 millivolts; the test expects 4.0 back as bat_volt.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012));
        Map<String, String> event = send("2001", true);
        assertEquals("5242", event.get("game_id"));
        assertEquals("{\"step\":3}", event.get("event_data"));
        assertEquals("1", event.get("policy_type"));
        assertFalse(event.get("app_unid").isEmpty());

        JSONObject base = new JSONObject(event.get("base_data"));
        assertEquals(activity.getPackageName(), base.getString("app_name"));
        assertEquals(GADCApp.SDK_VERSION_NAME, base.getString("sdk_version"));
        assertEquals(2, base.getInt("os"));
        assertTrue(base.has("b_model"));
        assertEquals(80, base.getInt("bat_cur_level"));
        assertEquals(4.0, base.getDouble("bat_volt"), 0.001);
        // oaid and gaid are both expected to be 36 characters, the length of a hyphenated UUID
        // string.
        assertEquals(36, base.getString("oaid").length());
        assertEquals(36, base.getString("gaid").length());
    }

    @Test
    public void baseDataOnlyWhenAskedAndReducedForGooglePlay() throws Exception {
        init("5242");
        // With collect false, the request carries no base_data field at all.
        assertNull(send("2002", false).get("base_data"));

        // The flag is cleared in finally so that a failed assertion cannot leave it set for later
        // tests.
        IZTLibBase.getUserInfo().set("config.gadc.is_gp", "1");
        try {
            JSONObject base = new JSONObject(send("2003", true).get("base_data"));
            assertEquals(2, base.getInt("os"));
            assertTrue(base.has("ua"));
            assertFalse(base.has("b_model"));
        } finally {
            IZTLibBase.getUserInfo().set("config.gadc.is_gp", null);
        }
    }
}
