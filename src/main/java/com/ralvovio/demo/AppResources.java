/*
 * Re-exports the app's generated resource ids under fixed class and field names, grouped by kind
 * in nested classes, for widget code that reads them from here rather than from R. Each field is
 * assigned from R, so renaming or deleting a resource fails the build in this file.
 */
package com.ralvovio.demo;

/**
 * Resource ids for the widget library, each the generated R value of the same name.
 */
public final class AppResources {
    /**
     * View id of the toolbar.
     */
    public static final class id {
        public static final int toolbar = R.id.toolbar;
    }
    /**
     * Grey text colours, normal and light.
     */
    public static final class color {
        public static final int colorTextGrey = R.color.colorTextGrey;
        public static final int colorTextGreyLight = R.color.colorTextGreyLight;
    }
    public static final class style {
        public static final int Pluto_Widget_Dialog_Message = R.style.Pluto_Widget_Dialog_Message;
    }
    /**
     * Each int[] lists the attribute ids of one declare-styleable. The int fields beside it are
     * indexes into that array, used with the TypedArray that obtainStyledAttributes returns. For
     * example, PlusRefreshLayout_plus_duration picks the duration value out of a TypedArray read
     * with PlusRefreshLayout.
     */
    public static final class Styleable {
        public static final int[] PlusRefreshLayout = R.styleable.PlusRefreshLayout;
        public static final int PlusRefreshLayout_plus_bg_down = R.styleable.PlusRefreshLayout_plus_bg_down;
        public static final int PlusRefreshLayout_plus_bg_up = R.styleable.PlusRefreshLayout_plus_bg_up;
        public static final int PlusRefreshLayout_plus_duration = R.styleable.PlusRefreshLayout_plus_duration;
        public static final int PlusRefreshLayout_plus_enabled_down = R.styleable.PlusRefreshLayout_plus_enabled_down;
        public static final int PlusRefreshLayout_plus_enabled_up = R.styleable.PlusRefreshLayout_plus_enabled_up;
        public static final int PlusRefreshLayout_plus_friction = R.styleable.PlusRefreshLayout_plus_friction;
        public static final int PlusRefreshLayout_plus_is_coo = R.styleable.PlusRefreshLayout_plus_is_coo;
        public static final int PlusRefreshLayout_plus_smooth_duration = R.styleable.PlusRefreshLayout_plus_smooth_duration;
        public static final int PlusRefreshLayout_plus_smooth_length = R.styleable.PlusRefreshLayout_plus_smooth_length;
        public static final int PlusRefreshLayout_plus_style_down = R.styleable.PlusRefreshLayout_plus_style_down;
        public static final int PlusRefreshLayout_plus_style_up = R.styleable.PlusRefreshLayout_plus_style_up;
        /**
         * Attributes for the tab views: backgrounds and text colours for the selected and
         * unselected states.
         */
        public static final int[] TabViewBase = R.styleable.TabViewBase;
        public static final int TabViewBase_SelectedBackground = R.styleable.TabViewBase_SelectedBackground;
        public static final int TabViewBase_SelectedTextColor = R.styleable.TabViewBase_SelectedTextColor;
        public static final int TabViewBase_UnSelectTextColor = R.styleable.TabViewBase_UnSelectTextColor;
        public static final int TabViewBase_UnSelectedBackground = R.styleable.TabViewBase_UnSelectedBackground;
        /**
         * Attributes that size a TextViewPlus drawable and align it with the text.
         */
        public static final int[] TextViewPlus = R.styleable.TextViewPlus;
        public static final int TextViewPlus_drawableAlignTextLingHeight = R.styleable.TextViewPlus_drawableAlignTextLingHeight;
        public static final int TextViewPlus_drawableHeight = R.styleable.TextViewPlus_drawableHeight;
        public static final int TextViewPlus_drawableWidth = R.styleable.TextViewPlus_drawableWidth;
    }
    /**
     * View ids used inside the refresh layouts and their footers, kept apart from the id class
     * above.
     */
    public static final class ResId {
        public static final int ivArrow = R.id.ivArrow;
        public static final int plus_content_view = R.id.plus_content_view;
        public static final int plus_footer_hint = R.id.plus_footer_hint;
        public static final int plus_footer_image = R.id.plus_footer_image;
        public static final int plus_footer_layout = R.id.plus_footer_layout;
        public static final int plus_footer_progress = R.id.plus_footer_progress;
        public static final int plus_recycler_footer = R.id.plus_recycler_footer;
        public static final int plus_refresh_footer = R.id.plus_refresh_footer;
        public static final int plus_refresh_header = R.id.plus_refresh_header;
        public static final int plus_scroll_view = R.id.plus_scroll_view;
        public static final int progressbar = R.id.progressbar;
        public static final int tvRefresh = R.id.tvRefresh;
    }
    /**
     * Animation ids, one for each direction.
     */
    public static final class ResAnim {
        public static final int plus_rotate_down = R.anim.plus_rotate_down;
        public static final int plus_rotate_up = R.anim.plus_rotate_up;
    }
    /**
     * Layout ids for the refresh frame's empty, error and loading states, the classic header and
     * the list footer.
     */
    public static final class ResLayout {
        public static final int plus_frame_refresh_empty = R.layout.plus_frame_refresh_empty;
        public static final int plus_frame_refresh_error = R.layout.plus_frame_refresh_error;
        public static final int plus_frame_refresh_loading = R.layout.plus_frame_refresh_loading;
        public static final int plus_layout_classic_refresh = R.layout.plus_layout_classic_refresh;
        public static final int plus_recycler_footerview = R.layout.plus_recycler_footerview;
    }
    /**
     * String ids for the pull-to-refresh prompts and for the footer's loading, error and no-more
     * texts.
     */
    public static final class ResString {
        public static final int cube_ptr_pull_down = R.string.cube_ptr_pull_down;
        public static final int cube_ptr_refresh_complete = R.string.cube_ptr_refresh_complete;
        public static final int cube_ptr_refreshing = R.string.cube_ptr_refreshing;
        public static final int cube_ptr_release_to_refresh = R.string.cube_ptr_release_to_refresh;
        public static final int plus_refresh_footer_error = R.string.plus_refresh_footer_error;
        public static final int plus_refresh_footer_loading = R.string.plus_refresh_footer_loading;
        public static final int plus_refresh_footer_nomore = R.string.plus_refresh_footer_nomore;
    }
}
