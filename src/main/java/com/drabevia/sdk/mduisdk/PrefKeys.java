/*
 * Keys in the Constants.PREFS_NAME preferences. The first seven hold the look and titles that
 * AdManager's setters write and the title bar reads; the last four hold what init stores and
 * AppConfig adds to each task address.
 */
package com.drabevia.sdk.mduisdk;

public class PrefKeys {
    public static final String THEME_COLOR = "metec_theme_color";
    public static final String TITLE_TEXT_COLOR = "metec_title_text_color";
    public static final String BACK_BUTTON = "metec_back_button";
    public static final String COMMON_TITLE = "metec_common_title";
    public static final String WECHAT_TITLE = "metec_wechat_title";
    public static final String NEWS_TITLE = "metec_news_title";
    public static final String NOVEL_TITLE = "metec_novel_title";
    public static final String APP_ID = "metec_app_id";
    public static final String APP_KEY = "metec_app_key";
    public static final String CHANNEL_ID = "metec_channel_id";
    public static final String USER_ID = "metec_user_id";
}
