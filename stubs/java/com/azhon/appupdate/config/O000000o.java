// Stands in for azhon appupdate's UpdateConfiguration (not served), under the name and setters the caller uses.
package com.azhon.appupdate.config;

public class O000000o {
    public boolean enableLog;
    public boolean jumpInstallPage;
    public int dialogButtonColor;
    public int dialogButtonTextColor;
    public int dialogProgressBarColor;
    public boolean showBgdToast;
    public boolean showNotification;
    public boolean forcedUpgrade;

    /** setEnableLog */
    public O000000o O000000o(boolean value) {
        enableLog = value;
        return this;
    }

    /** setJumpInstallPage */
    public O000000o O00000Oo(boolean value) {
        jumpInstallPage = value;
        return this;
    }

    /** setDialogButtonColor */
    public O000000o O000000o(int color) {
        dialogButtonColor = color;
        return this;
    }

    /** setDialogButtonTextColor */
    public O000000o O00000Oo(int color) {
        dialogButtonTextColor = color;
        return this;
    }

    /** setDialogProgressBarColor */
    public O000000o O00000o0(int color) {
        dialogProgressBarColor = color;
        return this;
    }

    /** setShowBgdToast */
    public O000000o O00000o0(boolean value) {
        showBgdToast = value;
        return this;
    }

    /** setShowNotification */
    public O000000o O00000oO(boolean value) {
        showNotification = value;
        return this;
    }

    /** setForcedUpgrade */
    public O000000o O00000o(boolean value) {
        forcedUpgrade = value;
        return this;
    }
}
