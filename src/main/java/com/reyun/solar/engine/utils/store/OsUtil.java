/*
 * Static helpers for session IDs, device IDs and boot time.
 */
package com.reyun.solar.engine.utils.store;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.reyun.solar.engine.utils.Objects;

import java.util.UUID;

public final class OsUtil {
    private OsUtil() {
    }

    /**
     * 每个会话一个新的随机ID
     */
    public static String getSessionId() {
        // A new random value on every call, so a caller has to keep it to hold one session.
        return UUID.randomUUID().toString();
    }

    /**
     * 设备ID：ANDROID_ID，没有时用首次安装时存下的UUID
     */
    public static String composeDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-empty ANDROID_ID wins; otherwise the UUID stored earlier in preferences, or the
        // default when none was stored.
        return Objects.isNotEmpty(androidId) ? androidId : SPUtils.getString("UUID", "");
    }

    /**
     * 系统启动时刻的毫秒时间戳
     */
    public static long getSystemStartupTime() {
        // Wall clock minus time since boot. At 1,000,000 ms with 400,000 ms elapsed, boot was at
        // 600,000 ms; changing the wall clock shifts the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
