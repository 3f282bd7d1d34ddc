/*
 * Asks the server for a oneID keyed by the composed device ID and stores the answer in shared
 * preferences. getInstance hands out a single lazily built instance. requetOneID stops early when
 * there is no usable network or the device ID is empty. Otherwise it queues a GET carrying the
 * device ID, the current oneID, the current time and the system startup time. On a response whose
 * JSON status is 0, it saves the returned id as one_id, and also as visitor_id if none is stored
 * yet.
 */
package com.reyun.solar.engine.net.api;

import com.reyun.solar.engine.Global;
import com.reyun.solar.engine.net.SeCallBack;
import com.reyun.solar.engine.net.SeHttpClient;
import com.reyun.solar.engine.net.SeRequest;
import com.reyun.solar.engine.net.SeResponse;
import com.reyun.solar.engine.net.SeResponseBody;
import com.reyun.solar.engine.utils.Objects;
import com.reyun.solar.engine.utils.store.NetworkUtils;
import com.reyun.solar.engine.utils.store.OsUtil;
import com.reyun.solar.engine.utils.store.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此接口主要用来根据设备ID从服务器端获取oneID。
 */
public final class GetOneIDService extends BaseApi{

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * makes sure the instance is created once, even under concurrent calls.
     */
    private static final class ClassHolder {
        private static final GetOneIDService INSTANCE = new GetOneIDService();
    }

    public static GetOneIDService getInstance() {
        return GetOneIDService.ClassHolder.INSTANCE;
    }

    private GetOneIDService() {
    }


    @Override
    public boolean isCanUseNetWork() {
        return NetworkUtils.isCanConnectionNetWork(Global.getInstance().getContext());
    }

    @Override
    public void requetOneID() {
        if(!isCanUseNetWork()){
            Global.getInstance().getLogger().logError("Api","network is can not use");
            return;
        }
        String oneId = Global.getInstance().getDeviceInfo().getOneID();
        String deviceId = OsUtil.composeDeviceId(Global.getInstance().getContext());

        if(Objects.isEmpty(deviceId)){
            return;
        }

        long out = System.currentTimeMillis();
        long upt = OsUtil.getSystemStartupTime();

        // The long values are formatted as plain decimal, so with out = 12345 the query carries
        // _out=12345.
        String url = String.format(Global.getInstance().getDomainNameManagement().getBaseDomainName()+"receiver/api/sdk/sysid?_device_id=%s&_one_id=%s" +
                "&_out=%s&_upt=%s&_platform=1",deviceId,oneId,out,upt);
        SeRequest request = SeRequest.create().url(url).get();
        SeHttpClient.getInstance().enqueue(request, new SeCallBack() {
            @Override
            public void onFailed(SeRequest request, SeResponse response) {
            }

            @Override
            public void onSuccess(SeRequest request, SeResponse response) {

                if(response == null)
                    return;
                SeResponseBody body = response.body();
                String TAG = "Api";
                String info = body.string();
                Global.getInstance().getLogger().logDebug(TAG,"get oneId response------:"+info);

                try {
                    JSONObject dataObject = new JSONObject(info);
                    // optInt gives 0 when status is absent or can't be read as a number, so such a
                    // body is handled the same as status 0.
                    int status = dataObject.optInt("status");
                    if(status == 0){
                        String oneId =dataObject.optString("data","");
                        Global.getInstance().getSharedPreferences();
                        SPUtils.putString("one_id",oneId);
                        String visitorId = SPUtils.getString("visitor_id","");
                        // visitor_id is written only while it is empty, whereas one_id is
                        // overwritten on every answer with status 0.
                        if(Objects.isEmpty(visitorId)){
                            SPUtils.putString("visitor_id",oneId);
                        }
                    }
                } catch (JSONException e) {
                    Global.getInstance().getLogger().logError(e);
                }
            }
        });
    }
}
