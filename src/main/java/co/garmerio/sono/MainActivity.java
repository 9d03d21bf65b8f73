/*
 * MainActivity builds its screen in code: a switch stored as "active" in Bridge's preferences, a
 * manual search button and an about button, all handed to Brand.screen. search fetches the
 * manifest and starts the automatic download off the main thread. It then returns to the UI thread
 * to show either an install dialog or an "up to date" toast.
 */
package co.garmerio.sono;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.json.JSONObject;

public class MainActivity extends Activity {
  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL);
    // The switch's state is set before the listener is attached, so restoring it does not
    // reschedule anything.
    Switch active = new Switch(this); active.setText("Buscar actualizaciones cada hora"); active.setChecked(Bridge.prefs(this).getBoolean("active", false));
    // The preference must be written before schedule, which reads it. apply updates the in-memory
    // value at once, even though the disk write happens later.
    active.setOnCheckedChangeListener((view, checked) -> { Bridge.prefs(this).edit().putBoolean("active", checked).apply(); Bridge.schedule(this); });
    Button check = new Button(this); check.setText("Buscar actualización"); check.setOnClickListener(view -> search());
    Button about = new Button(this); about.setText("Acerca de"); about.setOnClickListener(view -> Brand.about(this));
    content.addView(active); content.addView(check); content.addView(about);
    Brand.screen(this, content);
  }
  /** Checks off the main thread, starts the automatic download, then offers the install when newer. */
  private void search() {
    new Thread(() -> {
      // If check or automatic throws, no dialog appears and the exception message is toasted;
      // status posts it to the main thread itself.
      try {
        JSONObject manifest = AppUpdate.check(); AppUpdate.automatic(this, manifest);
        runOnUiThread(() -> {
          // The dialog appears only when the manifest's top-level versionCode is above 582201. For
          // example, 582300 gives "SONO NORTE 58.23.0". A missing code reads as 0 and gives the
          // toast instead.
          if (manifest.optInt("versionCode") > 582201) new AlertDialog.Builder(this).setTitle("SONO NORTE " + manifest.optString("version")).setPositiveButton("Instalar", (dialog, which) -> AppUpdate.installDownloaded(this)).setNegativeButton("Cerrar", null).show();
          else Bridge.status(this, "SONO NORTE está actualizado");
        });
      } catch (Exception error) { Bridge.status(this, error.getMessage()); }
    }).start();
  }
}
