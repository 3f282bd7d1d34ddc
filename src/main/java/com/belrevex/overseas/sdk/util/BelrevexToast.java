/*
 * Shows a custom toast by restyling a platform toast's view and adding it straight to the
 * WindowManager, then removing it from a Timer task after 3500 ms or 2000 ms. makeText builds an
 * instance and calls show, and cancel can remove the view early. The view, window manager, timer
 * and mIsShow flag are all static, so at most one custom toast is on screen, and requests made
 * while one shows are dropped. The static show overloads take a different path: they place a
 * standard long Toast near the top of the activity's content.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义Toast
 */
public class BelrevexToast {
    /**
     * Passed as showTime: true selects the 3500 ms delay in show, false the 2000 ms one.
     */
    public static final boolean LENGTH_LONG = true;
    public static final boolean LENGTH_SHORT = false;
    // Toast显示时间
    private boolean mShowTime;
    // 显示toast的界面
    private static LinearLayout mToastView;
    // Toast是否正在显示
    private static boolean mIsShow;
    /**
     * Static, like mToastView and mTimer, so the static cancel() can reach whichever instance last
     * showed.
     */
    private static WindowManager mWdm;
    private static Timer mTimer;
    private WindowManager.LayoutParams mParams;

    /**
     * 自定义Toast构造方法
     *
     * @param context
     * @param msg     Toast 显示的提示信息
     * @param showTime Toast显示时间:LENGTH_SHORT短时间显示 LENGTH_LONG长时间显示
     */
    @SuppressWarnings("static-access")
    private BelrevexToast(Context context, String msg, boolean showTime) {
        this.mShowTime = showTime;
        // The constructor only runs after makeText has seen mIsShow false, so this reset never
        // hides a toast that is already up.
        mIsShow = false;
        mWdm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        // Borrows the platform toast layout so the window looks like a normal toast; the casts
        // assume its root is a LinearLayout whose first child is the message TextView.
        mToastView = (LinearLayout) Toast.makeText(context, msg, Toast.LENGTH_SHORT).getView();
        mToastView.setBackgroundResource(R.drawable.hl_toast_shape_corner_rectangle);
        TextView mMsg = (TextView) mToastView.getChildAt(0);
        mMsg.setTextColor(context.getResources().getColor(android.R.color.black));
        // A new Timer per instance is required because the previous one is cancelled on removal,
        // and a cancelled java.util.Timer cannot schedule again.
        mTimer = new Timer();
        setParams(context);
    }

    /**
     * 设置属性
     *
     * @param context
     */
    private void setParams(Context context) {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Casting context to Activity means a non-Activity context throws ClassCastException,
        // which makeText catches and prints.
        mParams.windowAnimations = Util.getResID((Activity) context, "hl_anim_view", "style");

        BelrevexUtil.setFloatViewWindowType(mParams);
        // The window never takes focus or touches, so input still reaches the activity beneath,
        // and the screen stays on while it shows.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * 创建一个自定义Toast
     *
     * @param context
     * @param msg     Toast显示的提示信息
     * @param showTime Toast显示时间
     */
    public static void makeText(Context context, String msg, boolean showTime) {
        // A second request made while a toast is visible is discarded, not queued.
        if (mIsShow) {
            return;
        }
        try {
            new BelrevexToast(context, msg, showTime)
                    .show((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示Toast
     *
     * @param context
     */
    public void show(final Activity context) {
        if (mIsShow) {
            return;
        } else {
            mIsShow = true;
            mWdm.addView(mToastView, mParams);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so view removal is posted to the
                    // activity's UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cancelling ends this one-shot timer's thread, and clearing
                                // mIsShow lets the next makeText through.
                                mTimer.cancel();
                                mIsShow = false;
                                mWdm.removeView(mToastView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, mShowTime ? 3500 : 2000);
        }
    }

    /**
     * 关闭这个自定义view
     */
    public static void cancel() {
        try {
            // If nothing is attached or no toast was ever built, the exception is caught before
            // mIsShow is touched.
            mWdm.removeView(mToastView);
            if (mTimer != null)
                mTimer.cancel();
            mIsShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, int resIdMsg) {
        String msg = context.getResources().getString(resIdMsg);
        show(context, msg);
    }

    public static void show(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        try {
            // With CENTER gravity, a y offset of -height/2 moves the toast from the centre to the
            // top of the root view, and offsetY brings it 80 px back down. For a 1920 px root that
            // is -960 + 80 = -880.
            int offsetY = 80;

            ViewGroup contentView = (ViewGroup) ((Activity)context).getWindow().getDecorView().
                    findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            // A root that is not laid out yet reports 0, which leaves the toast 80 px below
            // centre.
            int height = rootView.getHeight();
            toast.setGravity(Gravity.CENTER,0,-height/2 + offsetY);
            toast.show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
