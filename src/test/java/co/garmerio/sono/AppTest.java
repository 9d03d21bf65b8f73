/*
 * These Robolectric tests drive the real MainActivity and Bridge. They find views by their text
 * and click them, then call settle so worker threads finish and their posted UI work runs. After
 * that they check dialogs, started intents, alarms, toasts and files. The expectations assume that
 * AppUpdate.check returns version 58.23.0 with code 582300.
 */
package co.garmerio.sono;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * JUnit builds a new instance for every test, so each test starts with a freshly created and
   * resumed activity.
   */
  MainActivity activity = Robolectric.setupActivity(MainActivity.class);
  Context context = activity.getApplicationContext();
  /**
   * This is the same path that UpdateProvider serves.
   */
  File apk = new File(context.getFilesDir(), "sono-update.apk");
  AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

  /** Waits for the app's worker threads, then runs what they posted to the main thread. */
  static void settle() throws InterruptedException {
    for (boolean busy = true; busy; ) {
      busy = false;
      // Threads started with a bare new Thread get the default names Thread-N, which is how
      // MainActivity and Bridge start their workers. The outer loop repeats until one whole pass
      // finds none of them alive.
      for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().matches("Thread-\\d+") && thread.isAlive()) { thread.join(); busy = true; }
    }
    // Joining alone leaves runOnUiThread and Handler posts queued; idle runs them so dialogs and
    // toasts exist.
    shadowOf(Looper.getMainLooper()).idle();
  }
  View find(String text) {
    ArrayList<View> found = new ArrayList<>(); activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    // get(0) throws when no view contains the text, so a bare find call also works as an
    // assertion.
    return found.get(0);
  }
  /**
   * This returns the most recent dialog from any activity and fails if no dialog has been shown.
   */
  String dialogTitle() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString(); }

  @Test public void showsTheScreenAndAbout() {
    find("Buscar actualizaciones cada hora"); find("Buscar actualización"); find("NORTE LABS");
    find("Acerca de").performClick();
    assertEquals("Acerca de SONO NORTE", dialogTitle());
  }

  @Test public void searchOffersTheNewVersionAndInstallsIt() throws Exception {
    find("Buscar actualización").performClick(); settle();
    assertEquals("SONO NORTE 58.23.0", dialogTitle());
    // The positive button calls installDownloaded. With no saved file, the test expects a VIEW
    // intent to be started.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle();
    assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test public void switchSchedulesAndCancelsTheHourlyCheck() {
    Switch active = (Switch) find("Buscar actualizaciones cada hora");
    // Each click flips the switch, writes "active" and reschedules. The first click sets the
    // alarm, and the second cancels it through the matching PendingIntent.
    active.performClick(); assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    active.performClick(); assertNull(shadowOf(alarms).peekNextScheduledAlarm());
  }

  @Test public void bootSchedulesTheHourlyCheckOnlyWhenActive() {
    for (boolean active : new boolean[] {true, false}) {
      // commit writes synchronously, and cancelAll keeps the true round's alarm from leaking into
      // the false round.
      Bridge.prefs(context).edit().putBoolean("active", active).commit(); alarms.cancelAll();
      // idle delivers the broadcast to whichever receivers are registered for boot.
      context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); shadowOf(Looper.getMainLooper()).idle();
      ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
      assertEquals(active, alarm != null); if (active) assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
    }
  }

  @Test public void hourlyAlarmDownloadsTheUpdate() throws Exception {
    Bridge.prefs(context).edit().putBoolean("active", true).commit(); Bridge.schedule(context);
    // send broadcasts to Bridge and idle runs onReceive. settle then waits for its worker and
    // shows the toast that the worker posted.
    shadowOf(alarms).peekNextScheduledAlarm().operation.send(); shadowOf(Looper.getMainLooper()).idle(); settle();
    assertArrayEquals(Files.readAllBytes(new File("target/resources.ap_").toPath()), Files.readAllBytes(apk.toPath()));
    // The test expects "downloaded" to record the manifest's clientUpdate code, 582300.
    assertEquals(582300, Bridge.prefs(context).getInt("downloaded", 0));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Actualización descargada"));
  }

  void downloadsNothing(JSONObject manifest) throws Exception {
    AppUpdate.automatic(context, manifest); settle();
    // Neither the finished file nor the temporary file may exist. Clearing the preferences keeps
    // "downloaded" and "checked" from carrying over into the next case.
    assertFalse(apk.exists() || new File(context.getFilesDir(), "sono-update.tmp").exists()); Bridge.prefs(context).edit().clear().commit();
  }

  @Test public void automaticDownloadsNothingItShouldNot() throws Exception {
    // Five cases must each download nothing: auto update disabled, a client code of 582201, code
    // 582300 already downloaded, a check made one minute ago, and an altered androidSha256.
    JSONObject manifest = AppUpdate.check(); manifest.put("autoUpdateEnabled", false); downloadsNothing(manifest);
    manifest = AppUpdate.check(); manifest.getJSONObject("clientUpdate").put("versionCode", 582201); downloadsNothing(manifest);
    Bridge.prefs(context).edit().putInt("downloaded", 582300).commit(); downloadsNothing(AppUpdate.check());
    Bridge.prefs(context).edit().putLong("checked", System.currentTimeMillis() - 60000).commit(); downloadsNothing(AppUpdate.check());
    manifest = AppUpdate.check(); manifest.getJSONObject("clientUpdate").put("androidSha256", "0".repeat(64)); downloadsNothing(manifest);
  }

  @Test public void installOpensTheSavedUpdateOrTheDownloadPage() throws Exception {
    // No file has been saved yet, so the test expects the browser to open the updateUrl page.
    AppUpdate.installDownloaded(activity);
    assertEquals(Uri.parse("https://apps.example/sono-android.apk"), shadowOf(activity).getNextStartedActivity().getData());
    Files.write(apk.toPath(), new byte[] {1, 2, 3});
    AppUpdate.installDownloaded(activity);
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals("content://co.garmerio.sono.updates/apk", install.getData().toString());
    // Reading through the resolver exercises UpdateProvider.openFile from end to end.
    assertArrayEquals(new byte[] {1, 2, 3}, context.getContentResolver().openInputStream(install.getData()).readAllBytes());
  }
}
