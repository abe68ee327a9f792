/*
 * Starts an app update through the appupdate library's UpdateManager, but only when ConfigStore
 * reports a pending update version. The download, dialog and notification settings come from the
 * stored last version's metadata. ConfigStore is told the version was handled once the update
 * starts.
 */
package com.ralvovio.demo.utils

import android.content.Context
import com.ralvovio.demo.ConfigStore
import com.ralvovio.demo.ResourceIds
import com.azhon.appupdate.manager.UpdateManager

object UpdateHelper {

  fun checkUpdate(context: Context) {
    if (ConfigStore.getInstance().updateVersion != null) {
      val version = ConfigStore.getInstance().lastVersion
      // update dialog and download settings
      val uiConfig = com.azhon.appupdate.config.UpdateConfiguration()
      uiConfig.setEnableLog(false)
      uiConfig.setJumpInstallPage(true)
      uiConfig.setDialogButtonColor(context.resources.getColor(ResourceIds.Color2.colorPrimary))
      uiConfig.setDialogButtonTextColor(-1)
      uiConfig.setDialogProgressBarColor(context.resources.getColor(ResourceIds.Color2.colorPrimary))
      uiConfig.setShowBgdToast(true)
      uiConfig.setShowNotification(true)
      // Whether the upgrade is forced follows the version's isForceUpload flag.
      uiConfig.setForcedUpgrade(version.isForceUpload)
      val updateManager = UpdateManager.getInstance(context)
      updateManager.apply {
        // The millisecond suffix gives each download a distinct file name, as in
        // Whales.<name>.<millis>.apk.
        apkName = "Whales.${version.name}.${System.currentTimeMillis()}.apk"
        md5 = version.md5
        apkUrl = version.url
        versionName = version.name
        versionCode = version.code
        updateContent = version.content
        isShowNotification = true
        configuration = uiConfig
        iconRes = ResourceIds.Drawable2.ic_logo_notification
      }.start()
      // Called as soon as start() returns.
      ConfigStore.getInstance().shouldNotifyVersion()
    }
  }
}
