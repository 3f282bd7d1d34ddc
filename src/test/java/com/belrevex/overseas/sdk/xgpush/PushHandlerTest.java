/*
 * Checks that PushHandler, called with the invoke signature of a reflective InvocationHandler,
 * routes on the type of the first argument. An XG text message, notification message or
 * notification result each reaches its own PushCallback method with the fields copied over. Any
 * other argument type is ignored.
 */
package com.belrevex.overseas.sdk.xgpush;

import static org.junit.Assert.assertEquals;

import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionMessage;
import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionResult;
import com.belrevex.open.fastaccess.xgpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

    @Test
    public void eachMessageKindReachesItsCallback() throws Throwable {
        List<String> got = new ArrayList<>();
        PushHandler handler = new PushHandler(new PushCallback() {
            @Override
            public void onTextMessage(PushTextResult r) {
                got.add("text " + r.getTitle() + " " + r.getContent() + " " + r.getCustomContent());
            }

            @Override
            public void onNotifactionMessage(PushNotifactionResult r) {
                got.add("shown " + r.getTitle() + " " + r.getActivity());
            }

            @Override
            public void onNotifactionClickedResult(PushNotifactionClickedResult r) {
                got.add("clicked " + r.getTitle() + " " + r.getActivityName() + " " + r.getMsgId());
            }
        });
        // Proxy and method are null here, so routing can depend only on the argument's type.
        handler.invoke(null, null, new Object[]{new XGPushTextMessage("t", "c", "{}")});
        handler.invoke(null, null, new Object[]{new XGPushNotifactionMessage("n", "c", "{}", "Main")});
        // "k" comes back as the title, "Main" as the activity name and 7 as the message id, as the
        // expected "clicked k Main 7" shows.
        handler.invoke(null, null, new Object[]{new XGPushNotifactionResult("Main", "c", "{}", 7L, "k")});
        // A String matches no message type: it adds nothing to the list and throws nothing.
        handler.invoke(null, null, new Object[]{"other"});
        assertEquals(List.of("text t c {}", "shown n Main", "clicked k Main 7"), got);
    }
}
