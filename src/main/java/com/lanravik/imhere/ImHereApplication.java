/*
 * Runs once when the process starts: installs a crash handler, raises the minimum heap, publishes
 * the application context through a static field, and logs heap figures before setting the target
 * utilization.
 */
package com.lanravik.imhere;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nrs.utils.tools.CrashHandler;

import dalvik.system.VMRuntime;

public class ImHereApplication extends Application
{
  private static final float TARGET_HEAP_UTILIZATION = 0.75f;
  private final static int   CWJ_HEAP_SIZE           = 6 * 1024 * 1024;
  public static Context context;
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // 实际的处理unhandledException的方式
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(this);
    VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
    // Divides bytes by 1048576 to log megabytes, so a reported 6291456 bytes logs as 6.0.
    double maxMemory = (double) VMRuntime.getRuntime().getMinimumHeapSize() / (1024 * 1024);
    context = this;
    // Read before the call below, so the log shows the utilization in effect before 0.75 is
    // applied.
    float heapUtilization = VMRuntime.getRuntime().getTargetHeapUtilization();
    Log.i("heapsize", maxMemory + "---" + heapUtilization);
    VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
  }

}
