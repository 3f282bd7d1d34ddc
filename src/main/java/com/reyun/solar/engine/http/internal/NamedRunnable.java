/*
 * Runs a subclass's execute under a thread name built by String.format, logs any Throwable through
 * the Global logger instead of propagating it, then restores the previous thread name.
 */
package com.reyun.solar.engine.http.internal;

import com.reyun.solar.engine.Global;

public abstract class NamedRunnable implements Runnable {
  protected final String name;

  public NamedRunnable(String format, Object... args) {
    this.name = String.format(format, args);
  }

  @Override public final void run() {
    String oldName = null;
    try {
      oldName = Thread.currentThread().getName();
      Thread.currentThread().setName(name);
      execute();
    } catch (Throwable e) {
      Global.getInstance().getLogger().logError(e);
    } finally {
      // If reading the old name failed, a timestamp string is used as the name.
      Thread.currentThread().setName(oldName == null ? ""+System.currentTimeMillis() : oldName);
    }
  }

  protected abstract void execute();
}
