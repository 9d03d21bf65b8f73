/*
 * The provider hands the installer one fixed file, sono-update.apk in the app's files directory.
 * getType labels it as an APK, and every query and write method is a no-op.
 */
package co.garmerio.sono;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves the update that AppUpdate.automatic saved, read-only, to the installer. */
public class UpdateProvider extends ContentProvider {
  /**
   * There is nothing to set up, because the file is located fresh on every openFile call.
   */
  @Override public boolean onCreate() { return true; }
  @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The uri and the requested mode are ignored, so every uri opens this same file read-only. If
    // the file is absent, open throws FileNotFoundException.
    return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "sono-update.apk"), ParcelFileDescriptor.MODE_READ_ONLY);
  }
  @Override public String getType(Uri uri) { return "application/vnd.android.package-archive"; }
  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
