package com.haibin.calendarview;

import android.content.Context;

public final class O000O0o0 {

    private static String[] O000000o_5;//天干

    private static String[] O00000Oo;//地支


    public static void O000000o(Context context) {
        // Both arrays load together on first call, so a non-null first array means the second is
        // loaded too; later calls do nothing.
        if (O000000o_5 != null) {
            return;
        }
        O000000o_5 = context.getResources().getStringArray(R.array.trunk_string_array);
        O00000Oo = context.getResources().getStringArray(R.array.branch_string_array);
    }
}
