package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Stand-in for OpenInstall's wake-up listener (not served).
 */
public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
