/*
 * Holds process-wide state for the SolarEngine SDK in one eagerly created singleton. It keeps the
 * context and config given to init, the current session id, and the receiver's base URL read from
 * a bundled asset, plus helper objects for logging, device info and domain lookup. init must run
 * first, because getSharedPreferences and debug logging use the context and config it stores.
 */
package com.reyun.solar.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.reyun.solar.engine.utils.store.OsUtil;
import com.reyun.solar.engine.utils.store.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * SDK全局状态：上下文、配置、日志、会话、设备信息与接收端域名
 */
public final class Global {
    private static final String TAG = "SolarEngine";

    /**
     * 游戏包的构建信息文件，其中 reyunReceiverUrl 是热云接收端的根地址（以 / 结尾）
     */
    private static final String BUILD_INFO = "belrevex_build_info.json";
    private static final String RECEIVER_URL = "reyunReceiverUrl";

    private static final Global INSTANCE = new Global();

    private Context context;
    private SolarEngineConfig config;
    private String sessionId;
    private long startTime;
    private final Logger logger = new Logger();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final DomainNameManagement domainNameManagement = new DomainNameManagement();

    private Global() {
    }

    public static Global getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化时调用：保存上下文与配置，开始一个新会话，读取接收端域名
     */
    void init(Context context, SolarEngineConfig config) {
        this.context = context;
        this.config = config;
        // Each init starts a new session id; setSessionId can replace it later.
        this.sessionId = OsUtil.getSessionId();
        try (InputStream in = context.getAssets().open(BUILD_INFO)) {
            // The \A delimiter makes Scanner return the whole file as one token. optString gives
            // an empty string when the key is absent.
            domainNameManagement.baseDomainName = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString(RECEIVER_URL);
        } catch (IOException | JSONException e) {
            // On a missing asset or bad JSON the error is logged, and the base domain keeps its
            // previous value.
            logger.logError(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        // Opens the preferences through the context stored by init, so calling this before init
        // throws a NullPointerException.
        return context.getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
    }

    public Logger getLogger() {
        return logger;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DomainNameManagement getDomainNameManagement() {
        return domainNameManagement;
    }

    /**
     * SolarEngineConfig 不提供手动上报安装事件的选项，安装事件总是自动上报
     */
    public boolean isTrackInstallEventManually() {
        return false;
    }

    public final class Logger {
        public void logDebug(String tag, String msg) {
            // Debug output appears only after init has supplied a config with debug turned on;
            // errors are always logged.
            if (config != null && config.isDebug()) {
                Log.d(TAG, tag + ": " + msg);
            }
        }

        public void logError(String tag, String msg) {
            Log.e(TAG, tag + ": " + msg);
        }

        public void logError(Throwable e) {
            // String.valueOf keeps a null message from breaking the log call, and the stack trace
            // is logged with it.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    public static final class DeviceInfo {
        /**
         * 服务器根据设备ID下发的oneID，尚未获取时为空串
         */
        public String getOneID() {
            return SPUtils.getString("one_id", "");
        }
    }

    public static final class DomainNameManagement {
        private String baseDomainName = "";

        public String getBaseDomainName() {
            return baseDomainName;
        }
    }
}
