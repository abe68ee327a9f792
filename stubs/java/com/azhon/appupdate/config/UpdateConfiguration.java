// Stands in for azhon appupdate's UpdateConfiguration (not served), with the setters the caller uses.
package com.azhon.appupdate.config;

/**
 * Each setter only stores its value in a public field and returns this for chaining.
 */
public class UpdateConfiguration {
    public boolean enableLog;
    public boolean jumpInstallPage;
    public int dialogButtonColor;
    public int dialogButtonTextColor;
    public int dialogProgressBarColor;
    public boolean showBgdToast;
    public boolean showNotification;
    public boolean forcedUpgrade;

    public UpdateConfiguration setEnableLog(boolean value) {
        enableLog = value;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean value) {
        jumpInstallPage = value;
        return this;
    }

    public UpdateConfiguration setDialogButtonColor(int color) {
        dialogButtonColor = color;
        return this;
    }

    public UpdateConfiguration setDialogButtonTextColor(int color) {
        dialogButtonTextColor = color;
        return this;
    }

    public UpdateConfiguration setDialogProgressBarColor(int color) {
        dialogProgressBarColor = color;
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean value) {
        showBgdToast = value;
        return this;
    }

    public UpdateConfiguration setShowNotification(boolean value) {
        showNotification = value;
        return this;
    }

    public UpdateConfiguration setForcedUpgrade(boolean value) {
        forcedUpgrade = value;
        return this;
    }
}
