/*
 * Loads two string arrays from resources into static fields once per process, with no locking.
 */
package com.haibin.calendarview;

import android.content.Context;

public final class TrunkBranchAnnals {

    private static String[] trunkStrings;//天干

    private static String[] branchStrings;//地支


    public static void init(Context context) {
        // Only the first array is checked, since both are set together.
        if (trunkStrings != null) {
            return;
        }
        trunkStrings = context.getResources().getStringArray(R.array.trunk_string_array);
        branchStrings = context.getResources().getStringArray(R.array.branch_string_array);
    }
}
