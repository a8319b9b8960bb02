/*
 * Runs tasks either on one shared cached thread pool or on a fresh daemon thread that can be
 * named.
 */
package com.lenovo.token.util;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LPThreadUtil {

  private static ExecutorService sExecutor = Executors.newCachedThreadPool();

  public static void run(Runnable runnable) {
    sExecutor.execute(runnable);
  }

  public static Thread runDaemen(Runnable runnable, String name) {
    Thread thread = new Thread(runnable);
    thread.setDaemon(true);
    if (!TextUtils.isEmpty(name)) {
      thread.setName(name);
    }
    thread.start();
    return thread;
  }

  /**
   * run must not be called after this, since sExecutor stays null and is never recreated.
   */
  public static void destory() {
    if (sExecutor != null) {
      sExecutor.shutdownNow();
      sExecutor = null;
    }
  }
}
