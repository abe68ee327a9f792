// Stands in for the part of the Crisp chat SDK that is missing here: the chat theme colours.
package im.crisp.client.internal.utils;

public final class Theme {
    /**
     * One shared instance, handed out by getDefault; Theme has no fields, so every instance
     * behaves the same.
     */
    private static final Theme DEFAULT = new Theme();

    /**
     * Gives the palette's regular colour as an ARGB int, 0xFF1972F5.
     */
    public static int getThemeId() {
        return ThemeColor.getThemeColor().getRegular();
    }

    public ThemeColor getThemeColor() {
        return ThemeColor.getThemeColor();
    }

    static Theme getDefault() {
        return DEFAULT;
    }

    public static final class ThemeColor {
        /**
         * The single palette getThemeColor returns, in the order regular, then shades 600, 700 and
         * 900.
         */
        private static final ThemeColor BLUE = new ThemeColor(0xFF1972F5, 0xFF1666DB, 0xFF135AC2, 0xFF0D4291);

        private final int regular;
        private final int shade600;
        private final int shade700;
        private final int shade900;

        private ThemeColor(int regular, int shade600, int shade700, int shade900) {
            this.regular = regular;
            this.shade600 = shade600;
            this.shade700 = shade700;
            this.shade900 = shade900;
        }

        public static ThemeColor getThemeColor() {
            return BLUE;
        }

        /**
         * Replaces the top byte with alpha times 255, rounded, and keeps the RGB bits: alpha 0.5
         * gives 128 (0x80), so 0xFF1972F5 becomes 0x801972F5.
         */
        public static int addAlpha(int color, float alpha) {
            return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
        }

        public int getRegular() { return regular; }
        public int getShade600() { return shade600; }
        public int getShade700() { return shade700; }
        public int getShade900() { return shade900; }
    }
}
