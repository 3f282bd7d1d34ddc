/*
 * Tracks app foreground, background and exit from activity lifecycle callbacks. startCounter
 * counts resumed minus stopped activities; when it drops to 0, a 30-second TimingTask starts, and
 * if that timer finishes it reports app_quit and marks itself exceeded. A resume cancels any
 * pending timer, and only after an exceeded timer does it start a new session with a fresh session
 * id and an app start event. quitCounter separately reports app_quit when the last created
 * activity is destroyed.
 */
package com.reyun.solar.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.tracker.TrackEventType;
import com.reyun.solar.engine.utils.Objects;
import com.reyun.solar.engine.utils.store.OsUtil;

/**
 * 应用生命周期管理
 */
public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppLifecycleCallbacks";

    /**
     * 启动计数器，用于判断应用启动状态
     */
    private int startCounter;

    /**
     * 退出计数器，用于判断应用退出状态
     */
    private int quitCounter;

    /**
     * 计时任务，用于判断app退到后台30秒后是退出状态
     */
    private TimingTask timingTask;

    /**
     * app到后台多久后认为是视为应用退出的毫秒数
     */
    private static final long MILLIS_IN_FUTURE = 30 * 1000;

    /**
     * 倒计时器每次触发间隔的毫秒数
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // quitCounter rises on create and falls on destroy. app_quit is reported when it reaches
        // 0.
        quitCounter++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Before any activity has stopped, timingTask is null, so the first resume after launch
        // never emits a start event from here.
        startCounter++;
        if (Objects.isNotNull(timingTask)) {
            // Cancelling stops a timer that is still counting; for example, returning after 10
            // seconds in the background leaves isExceed false, so the session continues and no
            // start event is sent.
            timingTask.cancel();
        }
        // A new session starts only when startCounter is 1 after the increment and the last timer
        // ran its full 30 seconds. isExceed is reset so one timeout yields one new session.
        if (startCounter == 1
                && Objects.isNotNull(timingTask)
                && timingTask.isExceed()) {
            timingTask.setIsExceed(false);
            // 超时后再进入前台，视为一个新会话
            Global.getInstance().setSessionId(OsUtil.getSessionId());
            SolarEngineManager.getInstance().
                    track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null));
            //将start时间写入本地
            Global.getInstance().setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // This is counted against resumes, so with A resumed, B resumed and A stopped the counter
        // is 1 and no timer starts.
        startCounter--;
        if (startCounter == 0) {
            // 开启定时任务，超时后触发app_quit的上报
            timingTask = new TimingTask(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
            timingTask.start();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        quitCounter--;
        if (quitCounter == 0) {
            SolarEngineManager.getInstance().
                    track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "", null, null));
        }
    }

    private static final class TimingTask extends CountDownTimer {

        /**
         * 超过定时时间（app后台30秒超时）
         */
        private boolean isExceed = false;

        public TimingTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The flag is set before tracking, so the next resume sees the timeout even if
            // tracking throws.
            setIsExceed(true);
            // 触发app_quit的上报
            SolarEngineManager.getInstance().
                    track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "", null, null));
        }

        /**
         * 设置计时器是否已经超时
         */
        public void setIsExceed(boolean isExceed) {
            this.isExceed = isExceed;
        }

        /**
         * 计时器是否已经超时
         */
        public boolean isExceed() {
            return isExceed;
        }
    }

}
