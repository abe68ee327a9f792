// Stands in for the part of the Crisp chat SDK that is missing here: the current theme and the helpdesk dialog style.
package im.crisp.client.internal.utils;

import im.crisp.client.R;

public final class ThemeHelper {
    /**
     * The same shared instance that Theme.getDefault returns.
     */
    public static final Theme theme = Theme.getDefault();

    private ThemeHelper() {
    }

    public static int getStyle() {
        // Style resource for the helpdesk dialog.
        return R.style.CrispHelpdeskDialog;
    }
}
