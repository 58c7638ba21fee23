package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The context a kit works in: its files live under the kit's data path and its preferences are
 * named after the kit, so kits never share storage.
 */
class KitStorage extends ContextWrapper {
  private final String identifier;
  private final String dataPath;

  KitStorage(Context base, String identifier, String dataPath) {
    super(base);
    this.identifier = identifier;
    this.dataPath = dataPath;
  }

  @Override
  public File getFilesDir() {
    File dir = new File(super.getFilesDir(), dataPath);
    dir.mkdirs();
    return dir;
  }

  @Override
  public SharedPreferences getSharedPreferences(String name, int mode) {
    return super.getSharedPreferences(identifier + ":" + name, mode);
  }
}
