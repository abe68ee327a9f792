/*
 * Holds an installed app's label, icon and uid, a package name given by the caller, and a mutable
 * selected flag. Its natural order puts selected apps before unselected ones. Two apps with the
 * same flag compare as equal, so a stable sort such as Collections.sort keeps their previous
 * relative order.
 */
package com.ralvovio.connect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppInfo implements Comparable {
    private Drawable icon;
    private CharSequence label;
    private String packageName;
    private int uid;
    private boolean selected = false;

    /**
     * The label and icon are loaded through PackageManager once, at construction. packageName
     * comes from the argument, not from applicationInfo.
     */
    public AppInfo(PackageManager pm, ApplicationInfo applicationInfo, String packageName) {
        this.label = applicationInfo.loadLabel(pm);
        this.icon = applicationInfo.loadIcon(pm);
        this.uid = applicationInfo.uid;
        this.packageName = packageName;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Comparable is raw here, so passing an object that is not an AppInfo throws
        // ClassCastException.
        return compareSelection((AppInfo) o);
    }

    public int compareSelection(AppInfo other) {
        // A null argument compares as greater, so this instance is ordered first.
        if (other == null) {
            return -1;
        }
        if (selected && other.selected) {
            return 0;
        } else if (selected) {
            return -1;
        } else if (other.selected) {
            return 1;
        } else {
            return 0;
        }
    }
}
