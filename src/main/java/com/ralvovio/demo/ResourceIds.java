/*
 * Copies generated R resource ids into nested holder classes, one per resource type, so other code
 * can reach them through this single class. Every field is a plain int set from the R field of the
 * same name in this package. There is no logic, shared state or call order. R ids are regenerated
 * on each build, so these values identify resources only within the running build and are not for
 * storing or sending anywhere.
 */
package com.ralvovio.demo;

/**
 * Resource ids by type, each the generated R value of the same name.
 */
public final class ResourceIds {
    /**
     * Layout resource ids for setContentView or LayoutInflater.inflate. Deleting or renaming a
     * layout file removes its R field, so the matching line here stops compiling and has to change
     * together with the resource.
     */
    public static final class Layout {
        public static final int activity_feedback = R.layout.activity_feedback;
        public static final int activity_forget = R.layout.activity_forget;
        public static final int activity_line_list = R.layout.activity_line_list;
        public static final int activity_main_new2 = R.layout.activity_main_new2;
        public static final int activity_order = R.layout.activity_order;
        public static final int activity_web_view = R.layout.activity_web_view;
        public static final int dialog_order_purchase = R.layout.dialog_order_purchase;
        public static final int dialog_pay_qrcode = R.layout.dialog_pay_qrcode;
        public static final int fragment_main_connect2 = R.layout.fragment_main_connect2;
        public static final int fragment_web_view = R.layout.fragment_web_view;
        public static final int item_line_new = R.layout.item_line_new;
        public static final int item_line_new_selected = R.layout.item_line_new_selected;
        public static final int item_order_cycle = R.layout.item_order_cycle;
        public static final int item_pay = R.layout.item_pay;
        public static final int plus_page_empty = R.layout.plus_page_empty;
        public static final int plus_page_error = R.layout.plus_page_error;
        public static final int plus_page_loading = R.layout.plus_page_loading;
        public static final int plus_pull_refresh = R.layout.plus_pull_refresh;
    }
    /**
     * View ids for findViewById and for comparing against View.getId in click handlers. One id can
     * appear in several layouts; findViewById searches only the inflated hierarchy and returns
     * null when it holds no view with that id.
     */
    public static final class Id {
        /**
         * R.id values can also serve as menu item ids, matched through MenuItem.getItemId rather
         * than View.getId.
         */
        public static final int actionAbout = R.id.actionAbout;
        public static final int actionConnect = R.id.actionConnect;
        public static final int actionDiscover = R.id.actionDiscover;
        public static final int actionPing = R.id.actionPing;
        public static final int actionSpeed = R.id.actionSpeed;
        public static final int ad_advertiser = R.id.ad_advertiser;
        public static final int ad_app_icon = R.id.ad_app_icon;
        public static final int ad_body = R.id.ad_body;
        public static final int ad_call_to_action = R.id.ad_call_to_action;
        public static final int ad_headline = R.id.ad_headline;
        public static final int ad_media = R.id.ad_media;
        public static final int ad_price = R.id.ad_price;
        public static final int ad_stars = R.id.ad_stars;
        public static final int ad_store = R.id.ad_store;
        public static final int bottomNavigate = R.id.bottomNavigate;
        public static final int btn = R.id.btn;
        public static final int btnAlipay = R.id.btnAlipay;
        public static final int btnCheckin = R.id.btnCheckin;
        public static final int btnClose = R.id.btnClose;
        public static final int btnConfirm = R.id.btnConfirm;
        public static final int btnEmail = R.id.btnEmail;
        public static final int btnExcharge = R.id.btnExcharge;
        public static final int btnOrder = R.id.btnOrder;
        /**
         * btnPasswordDisplay is the view the sign-in screen toggles between selected and
         * unselected to show or mask the password field.
         */
        public static final int btnPasswordDisplay = R.id.btnPasswordDisplay;
        public static final int btnPing = R.id.btnPing;
        public static final int btnPrivacy = R.id.btnPrivacy;
        public static final int btnPromo = R.id.btnPromo;
        public static final int btnPurchase = R.id.btnPurchase;
        public static final int btnRefresh = R.id.btnRefresh;
        /**
         * btnSendCode is the button that the sign-up and change-password screens disable during
         * the 60-second code countdown and relabel with the seconds left.
         */
        public static final int btnSendCode = R.id.btnSendCode;
        public static final int btnShare = R.id.btnShare;
        public static final int btnSignOut = R.id.btnSignOut;
        public static final int btnSpeed = R.id.btnSpeed;
        /**
         * btnSubmit is shared by the sign-in, sign-up and change-password layouts; each activity
         * sets its own listener on the view found in its own layout.
         */
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int btnTelegram = R.id.btnTelegram;
        public static final int btnTrafficReset = R.id.btnTrafficReset;
        public static final int contentPanel = R.id.contentPanel;
        public static final int cycleGroup = R.id.cycleGroup;
        public static final int image = R.id.image;
        public static final int imageCode = R.id.imageCode;
        public static final int imageFlag = R.id.imageFlag;
        public static final int imageType = R.id.imageType;
        /**
         * inputCode, inputPassword and inputUsername are the text fields the account screens read
         * into a UserEditor. The sign-in screen also fills inputUsername and inputPassword from
         * saved credentials on resume.
         */
        public static final int inputCode = R.id.inputCode;
        public static final int inputPassword = R.id.inputPassword;
        public static final int inputPromo = R.id.inputPromo;
        public static final int inputUsername = R.id.inputUsername;
        public static final int layout = R.id.layout;
        public static final int layoutAds = R.id.layoutAds;
        public static final int layoutDiscount = R.id.layoutDiscount;
        public static final int layoutVipExpireDate = R.id.layoutVipExpireDate;
        public static final int loadingPage = R.id.loadingPage;
        public static final int loadingPost = R.id.loadingPost;
        public static final int loading_view = R.id.loading_view;
        public static final int plus_content_view = R.id.plus_content_view;
        public static final int plus_refresh_view = R.id.plus_refresh_view;
        public static final int progressPing = R.id.progressPing;
        public static final int progressSpeed = R.id.progressSpeed;
        public static final int progressTraffic = R.id.progressTraffic;
        public static final int progressbar = R.id.progressbar;
        public static final int radio = R.id.radio;
        /**
         * recycler names the PlusDefaultRecyclerView that the ticket list looks up on every
         * access, so its layout has to keep this id on that widget type.
         */
        public static final int recycler = R.id.recycler;
        /**
         * text1 is the view the sign-in and sign-up screens fill with the welcome string.
         */
        public static final int text1 = R.id.text1;
        public static final int text3 = R.id.text3;
        public static final int text4 = R.id.text4;
        public static final int textAmount = R.id.textAmount;
        public static final int textBalance = R.id.textBalance;
        /**
         * textContent holds the ticket state text in each ticket row.
         */
        public static final int textContent = R.id.textContent;
        public static final int textDiscount = R.id.textDiscount;
        public static final int textEmail = R.id.textEmail;
        public static final int textLocation = R.id.textLocation;
        public static final int textMoney = R.id.textMoney;
        public static final int textName = R.id.textName;
        public static final int textOrderName = R.id.textOrderName;
        public static final int textOrderPrice = R.id.textOrderPrice;
        public static final int textPing = R.id.textPing;
        public static final int textPrice = R.id.textPrice;
        public static final int textPromo = R.id.textPromo;
        public static final int textSpeed = R.id.textSpeed;
        public static final int textTrafficExpire = R.id.textTrafficExpire;
        public static final int textTrafficProgress = R.id.textTrafficProgress;
        public static final int textTrafficToday = R.id.textTrafficToday;
        public static final int textTrafficTotal = R.id.textTrafficTotal;
        public static final int textTrafficUsed = R.id.textTrafficUsed;
        public static final int textVip = R.id.textVip;
        public static final int viewPager = R.id.viewPager;
        public static final int web_progress = R.id.web_progress;
    }
    /**
     * String resource ids for getString or setText. Some are format strings: the sign-in screen
     * passes app_name as the argument of user_sign_in_welcome.
     */
    public static final class StringIds {
        public static final int about_privacy = R.string.about_privacy;
        public static final int app_name = R.string.app_name;
        public static final int connect_line_delay_connected = R.string.connect_line_delay_connected;
        public static final int connect_status_connected = R.string.connect_status_connected;
        public static final int connect_status_request_secret = R.string.connect_status_request_secret;
        public static final int connect_status_request_secret_failure = R.string.connect_status_request_secret_failure;
        public static final int connect_status_start = R.string.connect_status_start;
        public static final int connection_not_connected = R.string.connection_not_connected;
        public static final int dialog_email_copy = R.string.dialog_email_copy;
        public static final int dialog_email_title = R.string.dialog_email_title;
        public static final int dialog_rate_cancel = R.string.dialog_rate_cancel;
        public static final int dialog_rate_select = R.string.dialog_rate_select;
        public static final int dialog_rate_title = R.string.dialog_rate_title;
        public static final int error_pay_muggle_5 = R.string.error_pay_muggle_5;
        public static final int error_pay_qrcode = R.string.error_pay_qrcode;
        public static final int error_retry = R.string.error_retry;
        public static final int error_telegram_group = R.string.error_telegram_group;
        public static final int order_purchase = R.string.order_purchase;
        public static final int pay_error_open_alipay = R.string.pay_error_open_alipay;
        public static final int pay_status_error = R.string.pay_status_error;
        public static final int pay_status_success = R.string.pay_status_success;
        public static final int pay_type_wolfpay = R.string.pay_type_wolfpay;
        /**
         * success_reset_pwd is the message shown after a password change succeeds, just before
         * that screen closes.
         */
        public static final int success_reset_pwd = R.string.success_reset_pwd;
        public static final int text_cancel = R.string.text_cancel;
        public static final int text_confirm2 = R.string.text_confirm2;
        public static final int ticket_status_close = R.string.ticket_status_close;
        public static final int ticket_status_open = R.string.ticket_status_open;
        public static final int ticket_status_replied = R.string.ticket_status_replied;
        public static final int traffic_expire_date_format = R.string.traffic_expire_date_format;
        public static final int user_reset_traffic_remark_content = R.string.user_reset_traffic_remark_content;
        public static final int user_reset_traffic_remark_title = R.string.user_reset_traffic_remark_title;
        public static final int user_sign_in_welcome = R.string.user_sign_in_welcome;
        public static final int user_traffic_reset = R.string.user_traffic_reset;
        /**
         * user_verify_code_send is put back on the send-code button when its countdown finishes.
         */
        public static final int user_verify_code_send = R.string.user_verify_code_send;
    }
    /**
     * Repeats three entries of StringIds with the same R values, so an id taken from either class
     * compares equal and names the same text.
     */
    public static final class Strings {
        public static final int order_purchase = R.string.order_purchase;
        public static final int pay_status_error = R.string.pay_status_error;
        public static final int pay_status_success = R.string.pay_status_success;
    }
    /**
     * Drawable resource ids, for example for ImageView.setImageResource. They are ids, not
     * Drawable objects, and need a context to load.
     */
    public static final class Drawable2 {
        public static final int draw_loading_image = R.drawable.draw_loading_image;
        public static final int draw_loading_image_circle = R.drawable.draw_loading_image_circle;
        public static final int draw_vector_line_ss = R.drawable.draw_vector_line_ss;
        public static final int draw_vector_line_ssr = R.drawable.draw_vector_line_ssr;
        public static final int draw_vector_line_tj = R.drawable.draw_vector_line_tj;
        public static final int draw_vector_line_v2 = R.drawable.draw_vector_line_v2;
        public static final int ic_logo_connect_disable = R.drawable.ic_logo_connect_disable;
        public static final int ic_logo_connect_enable = R.drawable.ic_logo_connect_enable;
        public static final int ic_logo_new = R.drawable.ic_logo_new;
        public static final int ic_logo_notification = R.drawable.ic_logo_notification;
        public static final int transparent = R.drawable.transparent;
    }
    /**
     * Color resource ids, not ARGB values. Passing one where a colour int is expected gives an
     * unrelated colour, so resolve it with getColor first.
     */
    public static final class Color2 {
        public static final int colorCardLine = R.color.colorCardLine;
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorPrimaryLight = R.color.colorPrimaryLight;
    }
    /**
     * Dimension resource ids. Resolve them to pixels before use, as the ticket list does with
     * getDimensionPixelOffset.
     */
    public static final class Dimen {
        public static final int sizeMarginSmall2 = R.dimen.sizeMarginSmall2;
        public static final int size_250 = R.dimen.size_250;
    }
    /**
     * Menu resource id for a MenuInflater.
     */
    public static final class Menu {
        public static final int menu_line_list = R.menu.menu_line_list;
    }
    /**
     * Style resource id, given where a theme resource is expected, such as a Dialog constructor's
     * theme argument.
     */
    public static final class Style {
        public static final int APP_Dialog_Loading = R.style.APP_Dialog_Loading;
    }
}
