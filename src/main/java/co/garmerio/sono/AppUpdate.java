/*
 * Fetches, checks, downloads and opens app updates. check reads the version JSON over HTTPS and
 * rejects large or malformed replies. automatic takes a manifest object and limits attempts
 * through the "sono_updates" preferences. It then downloads the package on a background thread
 * into a temporary file while hashing it, and keeps the file only when the SHA-256 matches.
 * installDownloaded opens that file through a content URI, or the download address when no file
 * exists.
 */
package co.garmerio.sono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class AppUpdate {
  /**
   * Synchronized on the class, so only one caller at a time runs the checks and writes the
   * "checked" stamp; the download thread runs outside that lock.
   */
  static synchronized void automatic(Context context, JSONObject manifest) {
    JSONObject candidate = manifest.optJSONObject("clientUpdate");
    if (!manifest.optBoolean("autoUpdateEnabled") || candidate == null) return;
    // Only newer than the installed build's version code
    if (candidate.optInt("versionCode") <= 582201) return;
    SharedPreferences prefs = context.getSharedPreferences("sono_updates", Context.MODE_PRIVATE);
    int version = candidate.optInt("versionCode");
    // "downloaded" is stored only after a successful rename, so a version already saved is never
    // fetched again.
    if (prefs.getInt("downloaded", 0) == version) return;
    // 3600000 ms is one hour: a call made 30 minutes after the last stamp returns here.
    if (System.currentTimeMillis() - prefs.getLong("checked", 0) < 3600000L) return;
    // Stamped before downloading, so a failed attempt also waits the full hour before retrying.
    prefs.edit().putLong("checked", System.currentTimeMillis()).apply();
    new Thread(() -> {
      File temp = new File(context.getFilesDir(), "sono-update.tmp");
      // Any exception below, including a hash mismatch or oversize body, ends in the catch, which
      // deletes the temporary file and reports nothing.
      try {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://apps.example/sono-android.apk").openConnection();
        // With redirects off, a 3xx reply fails the 200 check instead of being followed.
        connection.setConnectTimeout(10000); connection.setReadTimeout(20000); connection.setInstanceFollowRedirects(false);
        try {
          if (connection.getResponseCode() != 200) throw new IOException("Descarga no disponible");
          MessageDigest digest = MessageDigest.getInstance("SHA-256");
          int total = 0;
          try (InputStream input = connection.getInputStream(); FileOutputStream output = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192]; int read;
            while ((read = input.read(buffer)) != -1) {
              // The count is checked before writing, so the body stops above 50,000,000 bytes and
              // the partial file is then deleted.
              total += read; if (total > 50000000) throw new IOException("APK excedida");
              digest.update(buffer, 0, read); output.write(buffer, 0, read);
            }
          }
          StringBuilder hex = new StringBuilder();
          // The mask gives the unsigned value, so byte -1 becomes "ff"; the 64 lowercase hex
          // characters are compared exactly with the manifest value.
          for (byte b : digest.digest()) hex.append(String.format("%02x", b & 255));
          if (!hex.toString().equals(candidate.optString("androidSha256"))) throw new IOException("APK no verificada");
          File apk = new File(context.getFilesDir(), "sono-update.apk");
          // The old file is removed first because renameTo may fail when the target already
          // exists.
          if (apk.exists() && !apk.delete()) throw new IOException("Archivo ocupado");
          if (!temp.renameTo(apk)) throw new IOException("No se pudo guardar");
          prefs.edit().putInt("downloaded", version).apply();
          Bridge.status(context, "Actualización descargada: abre Buscar actualización y confirma instalar.");
        } finally { connection.disconnect(); }
      } catch (Exception error) { temp.delete(); }
    }).start();
  }

  /**
   * When the file exists, the read grant lets the installer open the private file through the
   * content URI; otherwise the https download address is opened.
   */
  static void installDownloaded(Activity activity) {
    File apk = new File(activity.getFilesDir(), "sono-update.apk");
    Intent intent = new Intent(Intent.ACTION_VIEW);
    if (apk.exists()) {
      intent.setDataAndType(Uri.parse("content://co.garmerio.sono.updates/apk"), "application/vnd.android.package-archive"); intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else intent.setData(Uri.parse("https://apps.example/sono-android.apk"));
    activity.startActivity(intent);
  }

  static JSONObject check() throws Exception {
    HttpsURLConnection connection = (HttpsURLConnection) new URL("https://apps.example/api/sono-android/version").openConnection();
    connection.setConnectTimeout(5000); connection.setReadTimeout(5000); connection.setInstanceFollowRedirects(false);
    connection.setRequestProperty("Accept", "application/json");
    try {
      if (connection.getResponseCode() != 200) throw new IOException("Servidor no disponible");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try (InputStream input = connection.getInputStream()) {
        byte[] chunk = new byte[1024]; int read;
        // The size is checked before each write, so a 16385-byte body throws.
        while ((read = input.read(chunk)) != -1) { if (buffer.size() + read > 16384) throw new IOException("Respuesta demasiado grande"); buffer.write(chunk, 0, read); }
      }
      JSONObject json = new JSONObject(buffer.toString("UTF-8"));
      // getString and getInt throw when a field is missing; version must look like "1.2.3" and
      // versionCode must be at least 1.
      if (!json.getString("updateUrl").equals("https://apps.example/sono-android.apk") || json.getInt("versionCode") < 1 || !json.getString("version").matches("[0-9]+\\.[0-9]+\\.[0-9]+")) throw new IOException("Actualización inválida");
      return json;
    } finally { connection.disconnect(); }
  }
}
