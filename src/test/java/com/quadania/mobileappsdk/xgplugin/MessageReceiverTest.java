/*
 * Drives push intents through the app's broadcast handling under Robolectric and checks two sides
 * of each delivery: the JSON the game side records, and the receipts the stub event server
 * collects under /push/recv. push sends the broadcast and idles the main looper, so delivery has
 * finished before any assertion. receipts reduces SdkEventStub.received to a short summary for one
 * message id. Every test first calls init with game id 5242, and the receipts and vendor settings
 * are checked against that id.
 */
package com.quadania.mobileappsdk.xgplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import stubserver.SdkEventStub;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest extends SdkTestBase {

    /** Delivers a push intent as the push service does. */
    private void push(int type, long msgId, int actionType) {
        // Extras carry the message type, id and click action; title and content are built from
        // msgId so tests can tell messages apart, e.g. msgId 9001 gives title t9001 and content
        // c9001.
        activity.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH).putExtra("type", type)
                .putExtra("msgId", msgId).putExtra("actionType", actionType)
                .putExtra("title", "t" + msgId).putExtra("content", "c" + msgId).putExtra("customContent", "{\"k\":1}"));
        // Broadcasts are queued on the main looper; idling it runs delivery now, so callers can
        // assert as soon as push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receipts of msgId that the server took, as "action_type:game_id". */
    private String receipts(String msgId) {
        StringBuilder sb = new StringBuilder();
        // Iterates a copy of the received list, so entries added while the loop runs cannot
        // disturb the iteration.
        for (Map<String, String> r : new ArrayList<>(SdkEventStub.received)) {
            if ("/push/recv".equals(r.get("path")) && msgId.equals(r.get("msg_id"))) {
                // Each matching receipt appends "action_type:game_id ", so two receipts for 9001
                // read "1:5242 2:5242" once the trailing space is trimmed.
                sb.append(r.get("action_type")).append(':').append(r.get("game_id")).append(' ');
            }
        }
        // An id with no receipts gives an empty string, which never equals an expected summary, so
        // await keeps polling.
        return sb.toString().trim();
    }

    @Test
    public void pushesReachTheGameAndReceiptsTheServer() throws Exception {
        init("5242");
        push(1, 9001L, 0);
        // A type-1 push is expected to reach the game as a pushMessage whose msg keeps the id, the
        // content and msgType 1.
        JSONObject msg = ((JSONObject) last(81)[2]).getJSONObject("msg");
        assertEquals("pushMessage", ((JSONObject) last(81)[2]).getString("type"));
        assertEquals(9001L, msg.getLong("msgId"));
        assertEquals("c9001", msg.getString("content"));
        assertEquals(1, msg.getInt("msgType"));
        // Receipts arrive asynchronously, so the test polls until exactly one type-1 receipt for
        // game 5242 is listed.
        await(() -> receipts("9001").equals("1:5242"));

        // Clicked and deleted notifications must not add game messages; the count taken here is
        // compared after both pushes.
        int shown = messages.size();
        push(2, 9001L, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
        push(2, 9001L, XGPushClickedResult.NOTIFACTION_DELETED_TYPE);
        // The awaited summary lists a single type-2 receipt for the clicked and deleted pushes
        // together.
        await(() -> receipts("9001").equals("1:5242 2:5242"));
        assertEquals(shown, messages.size());

        // A type-3 push with msgId 0 still reaches the game, here with msgType 2; its receipt is
        // matched with contains, which tolerates other receipts under id 0.
        push(3, 0L, 0);
        msg = ((JSONObject) last(81)[2]).getJSONObject("msg");
        assertEquals("t0", msg.getString("title"));
        assertEquals(2, msg.getInt("msgType"));
        await(() -> receipts("0").contains("3:5242"));
        // Confirms that the later pushes left the receipts for 9001 unchanged.
        assertEquals("1:5242 2:5242", receipts("9001"));
    }

    @Test
    public void boundAccountReachesThePushServiceAndTheReceipts() {
        init("5242");
        IZTLibBase.getInstance().bindAccount("acc-1");
        // bindAccount is expected to store the account in the XGPushConfig preferences, and later
        // receipts to carry it in their account field.
        assertEquals("acc-1", activity.getSharedPreferences("XGPushConfig", 0).getString("account", null));
        push(1, 9002L, 0);
        await(() -> new ArrayList<>(SdkEventStub.received).stream().anyMatch(r -> "9002".equals(r.get("msg_id")) && "acc-1".equals(r.get("account"))));
    }

    @Test
    public void initSetsUpThePushVendors() {
        init("5242");
        SharedPreferences xg = activity.getSharedPreferences("XGPushConfig", 0);
        // Vendor keys come from config: mi_app_id is "mi" followed by the game id, giving mi5242,
        // and oppo_app_key is copied from config.xg_oppo_appkey.
        assertEquals("mi5242", xg.getString("mi_app_id", null));
        assertEquals(IZTLibBase.getUserInfo().get("config.xg_oppo_appkey"), xg.getString("oppo_app_key", null));
    }
}
