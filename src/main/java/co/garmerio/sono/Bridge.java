/*
 * Bridge keeps the "sono_updates" preferences that the other classes share, shows toasts on the
 * main thread from any thread, and turns the hourly check on or off. The alarm's PendingIntent is
 * an explicit broadcast to Bridge itself. When it fires, onReceive runs AppUpdate.check and then
 * AppUpdate.automatic on a new thread.
 */
package co.garmerio.sono;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Bridge extends BroadcastReceiver {
  static SharedPreferences prefs(Context context) { return context.getSharedPreferences("sono_updates", Context.MODE_PRIVATE); }
  /**
   * Posting to the main looper lets worker threads, such as the one in onReceive, show a toast.
   */
  static void status(Context context, String text) { new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show()); }
  /** The hourly update check, on while "active" is true; cancelled while it is false. */
  static void schedule(Context context) {
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Request code 0 with the same explicit intent gives an equal PendingIntent on every call, so
    // cancel removes the alarm that an earlier call set.
    PendingIntent check = PendingIntent.getBroadcast(context, 0, new Intent(context, Bridge.class), PendingIntent.FLAG_IMMUTABLE);
    if (prefs(context).getBoolean("active", false)) alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, check);
    else alarms.cancel(check);
  }
  @Override public void onReceive(Context context, Intent intent) {
    // onReceive runs on the main thread, so the check moves to a worker thread. Any failure is
    // dropped silently, and the next alarm tries again.
    new Thread(() -> { try { AppUpdate.automatic(context, AppUpdate.check()); } catch (Exception error) { } }).start();
  }
}
