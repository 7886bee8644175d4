/*
 * Lists the app's analytics events and pairs each constant with the event name that is reported
 * for it.
 */
package analytics;

/**
 * App-level analytics events. The description is the reported event name; RootActivity also uses
 * APP_OPEN's description as the launch extra from SplashScreen.
 */
public enum AnalyticsEvent implements TrackedEvent {
    APP_OPEN("app_open"),
    APP_CLOSE("app_close"),
    APP_CLOSE_YES("app_close_yes"),
    APP_RATE("app_rate"),
    APP_RATE_YES("app_rate_yes"),
    APP_SETTINGS("app_settings"),
    APP_SHARE("app_share"),
    EMAIL_SEND("email_send"),
    USER_MANUAL("user_manual"),
    REMOVE_ADS_YES("remove_ads_yes"),
    AD_SHOW("ad_show");

    /**
     * Fixed per constant, so the reported name never changes at run time.
     */
    private final String description;

    private AnalyticsEvent(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        // The constant's own name, for example APP_OPEN, as opposed to its description app_open.
        return name();
    }
}
