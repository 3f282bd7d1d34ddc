/*
 * Posts one SDK event, with a copy of the device data, to the fastaccess server's equipment path.
 * The answer is only logged.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.Map;

/**
 * Reports an SDK event with the device's data to the fastaccess server.
 */
public class EquipmentDataSender {
    public static void send(final UserExtDataKeys.Action action) {
        BuildPackageInfo buildPackageInfo = FastSdk.buildPackageInfo;
        // Before FastSdk.onCreate there is no server URL, so the event is dropped silently.
        if (buildPackageInfo == null) {
            return;
        }
        Map<String, String> params = AccessHttpService.getData();
        // getData returns a copy, so adding the action name, such as login_channel, leaves the
        // shared device data unchanged.
        params.put("action", action.name());
        new HttpTask(null, (type, msg) -> LogUtil.d("equipment " + action + ": " + msg))
                .setUrl(buildPackageInfo.getFastAccessOpenApiUrl() + "/equipment")
                .setPost(true)
                .setParams(params)
                .executeOnHttpTaskExecutor();
    }
}
