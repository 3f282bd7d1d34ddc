/*
 * Keeps install-day and daily log-numbering state in SharedPreferences through SPUtils and sends
 * the launch events. init runs doFristIn, which on the very first run stores the install date,
 * today's date, log_count 1 and a random UUID, and may track the install event. sendEvent then
 * tracks app start and records the start time. getLogCount hands out a per-day sequence number for
 * each tracked event, read from and advanced in the stored log_count.
 */
package com.reyun.solar.engine;

import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.tracker.TrackEventType;
import com.reyun.solar.engine.utils.Objects;
import com.reyun.solar.engine.utils.store.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * SharedPreferences 单例管理者
 */

public final class SpManager {
    private static final String TAG = "SpManager";

    private SpManager() {
    }

    public void init() {
        doFristIn();
        sendEvent();
    }

    public static SpManager getInstance() {
        // The instance is created once, when ClassHolder is first loaded by this call.
        return ClassHolder.INSTANCE;
    }

    private static final class ClassHolder {
        private static final SpManager INSTANCE = new SpManager();
    }

    /**
     * 第一次
     */
    private void doFristIn() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        boolean isFristDay = SPUtils.getBoolean("is_frist_day", true);
        String fristDayStartDate = SPUtils.getString("frist_day_start_time", "");
        // Both checks use fristDayStartDate as read above, so on the first run the second block is
        // skipped even though the date was just stored.
        if (isFristDay && Objects.isEmpty(fristDayStartDate)) {
            // 记录 app首次安装 日期
            SPUtils.putBoolean("is_frist_day", true);
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String nowDay = formatter.format(curDate);
            SPUtils.putString("frist_day_start_time", nowDay);
            //记录当前的日期
            SPUtils.putString("current_date", nowDay);
            //log_count 日志编号置为1
            SPUtils.putInt("log_count", 1);
            //存入UUID
            SPUtils.putString("UUID", UUID.randomUUID().toString());
            //自动采集时自动触发安装事件
            if (!Global.getInstance().isTrackInstallEventManually()) {
                SolarEngineManager.getInstance().
                        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, "", null, null));
            }
        }
        if (isFristDay && Objects.isNotEmpty(fristDayStartDate)) {
            String fristDay = SPUtils.getString("frist_day_start_time", "");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String nowDay = formatter.format(curDate);
            // is_frist_day stays true for launches on the install date and turns false on the
            // first launch of any later date; the shown code never sets it back to true.
            if (!nowDay.equals(fristDay)) {
                SPUtils.putBoolean("is_frist_day", false);
            }
        }
    }

    /**
     * 发送app_start
     */
    private void sendEvent() {
        SolarEngineManager.getInstance().
                track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null));
        //将start时间写入本地
        Global.getInstance().setStartTime(System.currentTimeMillis());
    }

    /**
     * 获取日志编号
     */
    public int getLogCount(TrackEventType eventName) {
        //当日志类型是app_start_single、user_set的时候，我们让日志编号全部为0，就不在sharedpreference中读取或者修改
        if (TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE == eventName || TrackEventType.TRACK_EVENT_TYPE_USER_SET == eventName) {
            return 0;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String nowDay = formatter.format(curDate);
            String spDate = SPUtils.getString("current_date", "");
            int log_count = SPUtils.getInt("log_count", 1);
            // When current_date was never stored, the stored or default count is returned without
            // being advanced.
            if (Objects.isNotEmpty(spDate)) {
                if (!nowDay.equals(spDate)) {//如果不是同一天，sharedpreference当中保存的日期就更新，log_count重置
                    SPUtils.putString("current_date", nowDay);
                    // Worked example: the first event of a new day returns 1 and stores 2; a
                    // second event that day returns 2 and stores 3.
                    log_count = 1;
                    //log_count 记录
                    SPUtils.putInt("log_count", log_count + 1);
                } else if (nowDay.equals(spDate)) {
                    SPUtils.putInt("log_count", log_count + 1);
                }
            }
            return log_count;
        }
    }
}
