/*
 * Calls Bridge.schedule on any received broadcast, but only while the stored "active" flag is
 * true.
 */
package co.garmerio.sono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (Bridge.prefs(context).getBoolean("active", false)) Bridge.schedule(context);
  }
}
