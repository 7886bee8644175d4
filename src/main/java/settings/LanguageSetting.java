/*
 * Holds a fixed pair of locales for the caller voice: a first choice and a fallback. getLanguage
 * reports only the first locale's language, never the fallback's.
 */
package settings;

import java.util.Locale;

/**
 * A caller voice language: the locale to load first and the one to try when the first is not
 * available.
 */
public class LanguageSetting {
    private final Locale locale;
    private final Locale alternativeLocale;

    /**
     * getLanguage dereferences locale, so locale must not be null.
     */
    public LanguageSetting(Locale locale, Locale alternativeLocale) {
        this.locale = locale;
        this.alternativeLocale = alternativeLocale;
    }

    public Locale getLocale() {
        return locale;
    }

    public Locale getAlternativeLocale() {
        return alternativeLocale;
    }

    /**
     * The ISO language code, such as "en".
     */
    public String getLanguage() {
        return locale.getLanguage();
    }
}
