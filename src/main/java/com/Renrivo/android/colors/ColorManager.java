/*
 * Supplies themed UI colours, each mixed from one base colour held by a shared, lazily created
 * instance. Most getters pick a weight and a partner colour from the static mode, then call the
 * private two-argument calculateColor, which mixes the base colour by that weight with the partner
 * by the rest. A null mode gives opaque black from the switch-based getters. Callers get the
 * instance through initialize or getINSTANCE, and getINSTANCE may first run a registered
 * IColorInitialize callback. The mode is static, so every instance shares whatever mode was set
 * last, while getUserColor maps a letter to a colour resource.
 */
package com.Renrivo.android.colors;

import android.content.Context;
import android.graphics.Color;

public class ColorManager implements Cloneable {

    /**
     * Static, so setMode, the constructor and the two-argument initialize each change the theme
     * for every instance. Switch getters treat null as no theme and return black, while getters
     * that only compare against DARK fall into their light branch.
     */
    private static MODE mode;

    /**
     * Base colour used only when getINSTANCE has to build the instance itself; only the
     * two-argument initialize writes it.
     */
    private static int defaultColor;

    /**
     * PURE takes the LIGHT branch in every switch except getTappBackground, where it gives plain
     * white instead of a light tint of the base.
     */
    public enum MODE {
        LIGHT,
        DARK,
        PURE;
    }

    /**
     * Per-instance base colour. The private calculateColor weights it by each getter's alpha, so
     * alpha 1 keeps it and alpha 0 leaves only the partner colour.
     */
    private int m_100Percent;
    /**
     * Optional callback that getINSTANCE runs while no instance exists, so the app can call
     * initialize with its own colour and mode first.
     */
    private static IColorInitialize iColorInitialize;
    /**
     * Shared instance, set by initialize or getINSTANCE and reset to null only by clearInstance.
     */
    private static ColorManager INSTANCE;

    /**
     * Object.clone makes a shallow field copy: the copy keeps this base colour, and because mode
     * is static it shares the mode with every other instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Writes the static field, so the new mode is seen by every instance, not just this one.
     */
    public void setMode(MODE colorMode) {
        ColorManager.mode = colorMode;
    }

    /**
     * Also overwrites the static mode, so building any instance directly changes the theme of all
     * existing ones.
     */
    public ColorManager(int color, MODE colorMode) {
        this.m_100Percent = color;
        ColorManager.mode = colorMode;
    }

    /**
     * Builds the instance in LIGHT mode only when none exists. Otherwise the colour argument is
     * ignored, mode and defaultColor stay as they were, and the old instance with its old base
     * colour comes back. Call clearInstance first to switch the base colour.
     */
    public static ColorManager initialize(int color) {
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(color, MODE.LIGHT);
        }

        return INSTANCE;
    }

    /**
     * Unlike the one-argument form, mode and defaultColor change even when an instance already
     * exists. The theme therefore switches at once, while the existing base colour stays until
     * clearInstance.
     */
    public static ColorManager initialize(int color, MODE colorMode) {
        mode = colorMode;
        defaultColor = color;
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(color, colorMode);
        }

        return INSTANCE;
    }

    public static ColorManager getINSTANCE() {
        // The callback runs only while no instance exists and is expected to call initialize. If
        // it does not, the fallback below still builds one.
        if (INSTANCE == null && iColorInitialize != null) {
            iColorInitialize.initializeColorManager();
        }
        // The fallback uses the values last stored by the two-argument initialize, or Java
        // defaults if it never ran. In that case mode is null and the switch getters return black.
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(defaultColor, mode);
        }
        return INSTANCE;
    }

    /**
     * The next getINSTANCE or initialize builds a fresh instance; references already handed out
     * keep their base colour.
     */
    public static void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Replaces any earlier callback. Passing null turns the callback off, leaving only the
     * defaultColor fallback in getINSTANCE.
     */
    public static void register(IColorInitialize colorInitialize) {
        iColorInitialize = colorInitialize;
    }

    public interface IColorInitialize {
        void initializeColorManager();
    }

    /**
     * The second argument is ignored, so the result always equals getColor(percent).
     */
    public int getColor(float percent, Object unused) {
        return getColor(percent);
    }

    /**
     * Values above 1 use their distance to the next whole number and blend toward black.
     */
    public int getColor(float percent) {
        // Between 0 and 1 the base colour is mixed with white. For example, 0.5 on a black base
        // gives ani 127 and rest 128, so each channel is (0*127 + 255*128) >> 8 = 127, a mid grey.
        int color = COLORS.WHITE.getColor();
        if (percent > 1.0f) {
            // For example, 1.3 becomes 2 - 1.3 = 0.7, which is 70 percent base and 30 percent
            // black. Any whole number above 1, such as 2.0, becomes 0 and yields pure black.
            percent = (float) Math.ceil(percent) - percent;
            color = COLORS.BLACK.getColor();
        }
        return calculateColor(percent, color);
    }

    public int getStatusBar() {
        // With weight 0 and partner 0 the mix is opaque black; every switch getter below returns
        // this when no mode is set.
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE darken the base slightly, with 90 percent base over black. DARK keeps
        // only 10 percent base over #333333: for a red base 0xFF0000, ani is 25 and rest is 230,
        // red is (255*25 + 51*230) >> 8 = 70, and green and blue are 11730 >> 8 = 45.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.BLACK.getColor();
                alpha = .9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getToolbar() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // Weight 1 keeps the base colour for LIGHT and PURE. DARK uses the same mix over #333333
        // as the status bar, so both bars match in dark mode.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = 1;
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuHeaderBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // DARK uses the lighter BACKGROUND2 partner, so the menu header differs from the toolbar
        // in dark mode.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = 1;
                break;
            case DARK:
                color = COLORS.BACKGROUND2.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuActiveBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE use 20 percent base over white, a pale tint of the base colour.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND3.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuActiveIcon() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // DARK sets no weight, so alpha stays 0 and the icon is white alone, whatever the base
        // colour.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .65f;
                break;
            case DARK:
                color = COLORS.WHITE.getColor();
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuInActiveBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE leave alpha at 0, so the result is white with none of the base colour.
        // DARK's BACKGROUND13 partner is shared with the group and footer backgrounds.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuInActiveIcon() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .65f;
                break;
            case DARK:
                color = COLORS.BACKGROUND5.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * Only DARK is tested, so a null mode gets the light text grey here instead of the black that
     * the switch getters give.
     */
    public int getMenuActiveText() {
        if (mode == MODE.DARK)
            return TEXT.DARK_NORMAL.getColor();
        else
            return TEXT.LIGHT_NORMAL.getColor();
    }

    /**
     * Returns the same values as getMenuActiveText and getBodyText.
     */
    public int getMenuAdminOnlyText() {
        if (mode == MODE.DARK)
            return TEXT.DARK_NORMAL.getColor();
        else
            return TEXT.LIGHT_NORMAL.getColor();
    }

    /**
     * Uses the same weights and partners as getMenuGroupCollapseBackground and
     * getMenuFooterBackground, so expanded and collapsed groups share one colour.
     */
    public int getMenuGroupExpandBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuGroupArrow() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE use 80 percent base over white, which is stronger than the 65 percent
        // used for menu icons.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .80f;
                break;
            case DARK:
                color = COLORS.BACKGROUND7.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuGroupCollapseBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * Every mode other than DARK, null included, takes the fixed grey text getter further down,
     * which ignores both base colour and mode.
     */
    public int getLogin() {
        if (mode == MODE.DARK)
            return TEXT.DARK_NORMAL.getColor();
        else
            return getChaynsIDText();
    }

    public int getMenuFooterBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getMenuFooterLine() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE use the same 0.2 weight as the active menu background. DARK uses
        // BACKGROUND8, like the dialog list divider.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND8.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * In LIGHT and PURE, a weight of 0.9 gives ani 229 and rest 26 over white. The inactive
     * variant below uses 0.6, so the two states differ in strength.
     */
    public int getDialogButtonBackgroundActive() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getDialogButtonBackgroundInActive() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .6f;
                break;
            case DARK:
                color = COLORS.BACKGROUND5.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * Always white, whatever the mode or base colour; getDialogButtonIcon returns the same value.
     */
    public int getDialogButtonText() {
        return TEXT.WHITE.getColor();
    }

    public int getDialogButtonIcon() {
        return TEXT.WHITE.getColor();
    }

    /**
     * LIGHT and PURE give plain white, and DARK matches the toolbar's mix over #333333.
     */
    public int getDialogBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getDialogListBackgroundActive() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND3.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * Uses the same weights and partners as getMenuInActiveIcon.
     */
    public int getDialogListIcon() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .65f;
                break;
            case DARK:
                color = COLORS.BACKGROUND5.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getDialogListDivider() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .3f;
                break;
            case DARK:
                color = COLORS.BACKGROUND8.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * A weight of 0.45 gives ani 114 and rest 141 over white for LIGHT and PURE.
     */
    public int getMenuListDivider() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .45f;
                break;
            case DARK:
                color = COLORS.BACKGROUND15.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getTappBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // PURE is plain white here, while LIGHT adds a 7 percent tint of the base colour (ani 17,
        // rest 238).
        switch (mode) {
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = 0.07f;
                break;
            case DARK:
                color = COLORS.BACKGROUND10.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * A weight of 0.24 gives ani 61 and rest 194 over white for LIGHT and PURE.
     */
    public int getTappIcon() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .24f;
                break;
            case DARK:
                color = COLORS.BACKGROUND11.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * DARK returns white text. Every other mode, null included, returns the base colour at full
     * weight.
     */
    public int getTitle() {
        if (mode == MODE.DARK)
            return TEXT.WHITE.getColor();
        else
            return calculateColor(1, COLORS.WHITE.getColor());
    }

    public int getSubTitle() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        // LIGHT and PURE use 70 percent base over white. DARK leaves alpha at 0, giving the
        // DARK_SUB_TITLE grey alone.
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = .7f;
                break;
            case DARK:
                color = TEXT.DARK_SUB_TITLE.getColor();
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getBodyText() {
        if (mode == MODE.DARK)
            return TEXT.DARK_NORMAL.getColor();
        else
            return TEXT.LIGHT_NORMAL.getColor();
    }

    /**
     * DARK mixes 10 percent base into black, the darkest partner any getter uses.
     */
    public int getEntryBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BLACK.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getEntryLine() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND12.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * LIGHT and PURE use the full base colour. DARK shares the BACKGROUND9 mix with
     * getPullToRefresh, getProgressBarLoading and getDialogButtonBackgroundActive.
     */
    public int getWaitcursor() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = 1;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * LIGHT and PURE leave alpha at 0, so the track is plain white, while the loading colour below
     * carries the base colour.
     */
    public int getProgressBarBackground() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND14.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * In LIGHT and PURE this uses the same weights as getStatusBar: 90 percent base over black.
     */
    public int getProgressBarLoading() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.BLACK.getColor();
                alpha = .9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    public int getPullToRefresh() {
        if (mode == null)
            return calculateColor(0, 0);
        float alpha = 0;
        int color = 0;
        switch (mode) {
            case PURE:
            case LIGHT:
                color = COLORS.WHITE.getColor();
                alpha = 1;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                alpha = .1f;
                break;
        }

        return calculateColor(alpha, color);
    }

    /**
     * Calls the three-argument calculateColor directly, so the base colour plays no part. Weight 1
     * on the fixed grey, with -1 (white in its RGB bits) as partner, yields that grey in every
     * mode.
     */
    public int getChaynsIDTapp() {
        return calculateColor(1f, Color.parseColor("#6E6E6E"), -1);
    }

    /**
     * A weight of 0.07 on channel 0x6E over white gives ani 17 and rest 238. Each channel is
     * (110*17 + 255*238) >> 8 = 244, a near-white grey.
     */
    public int getChaynsIDTappBackground() {
        return calculateColor(.07f, Color.parseColor("#6E6E6E"), -1);
    }

    /**
     * A weight of 0.24 gives ani 61 and rest 194, so each channel is (110*61 + 255*194) >> 8 =
     * 219.
     */
    public int getChaynsIDTappIcon() {
        return calculateColor(.24f, Color.parseColor("#6E6E6E"), -1);
    }

    public int getChaynsIDTappSelected() {
        return calculateColor(1f, Color.parseColor("#4F4F4F"), -1);
    }

    public int getChaynsIDIcon() {
        return calculateColor(1f, Color.parseColor("#9A9A9A"), -1);
    }

    public int getChaynsIDHighlighted() {
        return calculateColor(1f, Color.parseColor("#6D6D6D"), -1);
    }

    public int getChaynsIDText() {
        return calculateColor(1f, Color.parseColor("#9A9BA1"), -1);
    }

    // colours of the tab list in the side menu, as TabManager reads them
    public int getTabManagerSelectedBackgroundColor() { return getMenuActiveBackground(); }
    public int getTabManagerNonSelectedBackgroundColor() { return getMenuInActiveBackground(); }
    public int getTabManagerSelectedIconColor() { return getMenuActiveIcon(); }
    public int getTabManagerNonSelectedIconColor() { return getMenuInActiveIcon(); }
    public int getTabManagerSelectedTextColor() { return getMenuActiveText(); }
    /**
     * getBodyText returns the same values as getMenuActiveText, so selected and unselected tab
     * text share one colour.
     */
    public int getTabManagerNonSelectedTextColor() { return getBodyText(); }
    public int getTabManagerArrowColor() { return getMenuGroupArrow(); }
    public int getTabManagerOnlyAdminTappTextColor() { return getMenuAdminOnlyText(); }

    /**
     * Returns the shared static mode, which is null if no mode has been set.
     */
    public MODE getMode() {
        return mode;
    }

    /**
     * Passes the instance's base colour as the weighted first colour, so in every getter alpha is
     * the base colour's share and the partner gets the rest.
     */
    private int calculateColor(float percent_0, int ret_100) {
        return calculateColor(percent_0, m_100Percent, ret_100);
    }

    // Blends firstColor (weighted by percent) with second (weighted by the rest)
    public int calculateColor(float percent, int firstColor, int second) {
        // The mask keeps the low 8 bits, so percent is expected to lie within 0..1. For example,
        // 0.9 gives (int) 229.5 = 229.
        int ani = (int) (percent * 0xff) & 0xff;
        // Since ~ani & 0xff equals 255 - ani, the two weights add up to 255.
        int subPercent = ~ani & 0xff;
        // Only the RGB bits are read, so any alpha in either input is dropped.
        int red2 = (second & 0xff0000) >> 16;
        int green2 = (second & 0x00ff00) >> 8;
        int blue2 = (second & 0x0000ff);
        int red1 = (firstColor & 0xff0000) >> 16;
        int green1 = (firstColor & 0x00ff00) >> 8;
        int blue1 = (firstColor & 0x0000ff);
        // Shifting by 8 divides the weighted sum by 256, keeping each channel within 0..254
        // because the weights total 255.
        int red = (red1 * ani + red2 * subPercent) >> 8;
        int green = (green1 * ani + green2 * subPercent) >> 8;
        int blue = (blue1 * ani + blue2 * subPercent) >> 8;

        // Color.rgb sets alpha to 0xFF, so every mixed result is fully opaque.
        return Color.rgb(red, green, blue);
    }

    /**
     * Fixed text greys. getColor parses the hex string again on each call.
     */
    public enum TEXT {
        LIGHT_NORMAL("#545454"), WHITE("#FFFFFF"), DARK_NORMAL("#cdcdcd"), DARK_SUB_TITLE("#b3b3b3");

        private String value;

        TEXT(String value) {
            this.value = value;
        }

        public int getColor() {
            return Color.parseColor(value);
        }
    }

    /**
     * Partner colours for the mixes. getValue returns the raw hex string, and getColor parses it
     * through Color.parseColor on each call.
     */
    public enum COLORS {
        WHITE("#FFFFFF"),
        BLACK("#000000"),
        BACKGROUND("#333333"),
        BACKGROUND2("#505050"),
        BACKGROUND3("#5c5c5c"),
        BACKGROUND4("#484848"),
        BACKGROUND5("#c2c2c2"),
        BACKGROUND7("#767676"),
        BACKGROUND8("#4d4d4d"),
        BACKGROUND9("#666666"),
        BACKGROUND10("#1a1a1a"),
        BACKGROUND11("#595959"),
        BACKGROUND12("#373737"),
        BACKGROUND13("#232323"),
        BACKGROUND14("#999999"),
        BACKGROUND15("#8D8D8D"),
        BACKGROUND16("#CDCDCD");

        private String value;

        COLORS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public int getColor() {
            return Color.parseColor(value);
        }
    }

    /**
     * Maps an uppercase letter to its name colour resource from this package's R.color. Any char
     * without a case of its own, lowercase letters included, gets nameFallback.
     */
    public static int getUserColor(Context context, char value) {
        switch (value) {
            case 'A':
                return context.getResources().getColor(R.color.nameA);
            case 'B':
                return context.getResources().getColor(R.color.nameB);
            case 'C':
                return context.getResources().getColor(R.color.nameC);
            case 'D':
                return context.getResources().getColor(R.color.nameD);
            case 'E':
                return context.getResources().getColor(R.color.nameE);
            case 'F':
                return context.getResources().getColor(R.color.nameF);
            case 'G':
                return context.getResources().getColor(R.color.nameG);
            case 'H':
                return context.getResources().getColor(R.color.nameH);
            case 'J':
                return context.getResources().getColor(R.color.nameJ);
            case 'K':
                return context.getResources().getColor(R.color.nameK);
            case 'L':
                return context.getResources().getColor(R.color.nameL);
            case 'M':
                return context.getResources().getColor(R.color.nameM);
            case 'N':
                return context.getResources().getColor(R.color.nameN);
            case 'O':
                return context.getResources().getColor(R.color.nameO);
            case 'P':
                return context.getResources().getColor(R.color.nameP);
            case 'Q':
                return context.getResources().getColor(R.color.nameQ);
            case 'R':
                return context.getResources().getColor(R.color.nameR);
            case 'S':
                return context.getResources().getColor(R.color.nameS);
            case 'T':
                return context.getResources().getColor(R.color.nameT);
            case 'U':
                return context.getResources().getColor(R.color.nameU);
            case 'V':
                return context.getResources().getColor(R.color.nameV);
            case 'W':
                return context.getResources().getColor(R.color.nameW);
            case 'X':
                return context.getResources().getColor(R.color.nameX);
            case 'Y':
                return context.getResources().getColor(R.color.nameY);
            case 'Z':
                return context.getResources().getColor(R.color.nameZ);
            default:
                // Every unmatched char, such as a digit, a symbol or a lowercase letter, ends
                // here.
                return context.getResources().getColor(R.color.nameFallback);
        }
    }
}
