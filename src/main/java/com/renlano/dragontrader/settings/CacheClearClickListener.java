/*
 * Deletes the app's internal and external cache directories and an "al" folder under its internal
 * and external files directories, then shows a dialog listing which locations were emptied.
 * SettingsActivity supplies the click sound, the recursive delete, the strings and the fragment
 * manager.
 */
package com.renlano.dragontrader.settings;

import android.preference.Preference;

import com.renlano.dragontrader.R;
import com.renlano.dragontrader.MessageDialog;

import java.io.File;

@SuppressWarnings("deprecation")
class CacheClearClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  CacheClearClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Silent if the activity's sound pool is missing or still loading.
    activity.playSound(0);

    MessageDialog mdFragment = new MessageDialog();

    // Any exception, whether from a lookup, a string or a delete, swaps the report for the error
    // dialog.
    try {
      // Each location emptied adds its own line. For example, if only the internal cache and
      // internal "al" folder go, the text is cache_empty, then cache_data_empty, then
      // cache_notify.
      String message = "";
      File cacheDir = activity.getCacheDir();
      // A location counts only if it is a directory and the whole tree, including the directory
      // itself, was deleted.
      if (cacheDir != null && cacheDir.isDirectory() && activity.deleteRecursive(cacheDir))
        message += activity.getString(R.string.cache_empty);
      cacheDir = activity.getExternalCacheDir();
      if (cacheDir != null && cacheDir.isDirectory() && activity.deleteRecursive(cacheDir))
        message += activity.getString(R.string.cache_external_empty);
      cacheDir = new File(activity.getFilesDir() + File.separator + "al");
      if (cacheDir.exists() && cacheDir.isDirectory() && activity.deleteRecursive(cacheDir))
        message += activity.getString(R.string.cache_data_empty);
      cacheDir = new File(activity.getExternalFilesDir(null) + File.separator + "al");
      if (cacheDir.exists() && cacheDir.isDirectory() && activity.deleteRecursive(cacheDir))
        message += activity.getString(R.string.cache_data_external_empty);
      // Appended in every successful run, even when nothing was deleted.
      message += activity.getString(R.string.cache_notify);
      mdFragment.configure(true, activity.getString(R.string.cache),
          message, R.string.close,
          MessageDialog.DialogAction.DISMISS_SETTINGS, 0,
          MessageDialog.DialogAction.DISMISS_SETTINGS, 0, 0);
    } catch (Exception x) {
      mdFragment.configure(true, activity.getString(R.string.cache),
          activity.getString(R.string.cache_error), R.string.close,
          MessageDialog.DialogAction.DISMISS_SETTINGS, 0,
          MessageDialog.DialogAction.DISMISS_SETTINGS, 0, 0);
    }

    mdFragment.show(activity.getSupportFragmentManager().beginTransaction(),
        activity.getResources().getString(R.string.cache));

    return true;
  }
}
