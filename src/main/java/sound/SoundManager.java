/*
 * Keeps one process-wide language choice and pushes its locale into a context's resources. init
 * builds the instance once, from the language code saved under GameSetting.LANGUAGE. After that,
 * every init or setLanguage call reapplies the current locale to the context it is given, so each
 * context needs its own call.
 */
package sound;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import db.PurchaseStore;
import preferences.LanguageOption;
import settings.GameSetting;
import settings.LanguageSetting;

/**
 * Keeps the caller's language. The language is also applied to the strings of a context, so that
 * the caller's messages and the screens read in the language the caller speaks.
 */
public class SoundManager {

    private static SoundManager instance;

    private LanguageSetting config;

    private SoundManager(LanguageSetting config) {
        this.config = config;
    }

    /**
     * The first call reads the stored language (PurchaseStore must be initialised); every call
     * applies the current language to the context.
     */
    public static void init(Context context) {
        // Only the first call reads the store; later calls keep the language already held, even if
        // the stored code has changed since.
        if (instance == null) {
            String code = PurchaseStore.getInstance().getString(GameSetting.LANGUAGE);
            instance = new SoundManager(LanguageOption.fromCode(code).getLanguage());
        }
        instance.applyLocale(context);
    }

    /**
     * Null until init has run.
     */
    public static SoundManager getInstance() {
        return instance;
    }

    public LanguageSetting getConfig() {
        return config;
    }

    public void setLanguage(LanguageSetting language, Context context) {
        config = language;
        applyLocale(context);
    }

    private void applyLocale(Context context) {
        Resources resources = context.getResources();
        // Works on a copy of the current configuration, so every other field, such as orientation
        // and density, is kept and only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(config.getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
