/*
 * A Runnable that reads the day string stored in SettingsStore under a key built from the patch
 * manager, plugin id and plugin version, and compares it with today. On a mismatch it stores today
 * under that key and then sends a "patchDailyUsed" report with the same key and extraInfo.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.common.SettingsStore;
import com.tencent.tmselfupdatesdk.util.ReportUtil;

class DailyPatchUsedTask
  implements Runnable
{
  final PatchManager patchManager;
  /**
   * Supplied by the caller; only string equality with the stored value matters, not its format.
   */
  final String today;
  final PatchPlugin plugin;
  final String extraInfo;
  
  DailyPatchUsedTask(PatchManager patchManager, String today, PatchPlugin plugin, String extraInfo)
  {
    this.patchManager = patchManager;
    this.today = today;
    this.plugin = plugin;
    this.extraInfo = extraInfo;
  }
  
  @Override
  public void run()
  {
    // Report the plugin's patch usage at most once per stored day value
    if (!this.today.equals(SettingsStore.getInstance().getString(PatchManager.buildDailyKey(this.patchManager, this.plugin.pluginId, this.plugin.pluginVersion), "")))
    {
      // Storing before reporting means a later run with the same today matches and skips, even if
      // the report itself fails.
      SettingsStore.getInstance().putString(PatchManager.buildDailyKey(this.patchManager, this.plugin.pluginId, this.plugin.pluginVersion), this.today);
      ReportUtil.report("patchDailyUsed", true, new String[] { PatchManager.buildDailyKey(this.patchManager, this.plugin.pluginId, this.plugin.pluginVersion), this.extraInfo });
    }
  }
}
