/*
 * Pairs each offered language with its two locales. Lookup by ISO code falls back to the first
 * option, ENGLISH, so a lookup never returns null. toString gives the capitalised self-name shown
 * in the settings list.
 */
package preferences;

import java.util.Locale;

import settings.LanguageSetting;

/**
 * The caller languages offered in the settings; each is labelled with its own name in its own
 * language.
 */
public enum LanguageOption {
    ENGLISH(new LanguageSetting(new Locale("en", "US"), new Locale("en", "GB"))),
    SPANISH(new LanguageSetting(new Locale("es", "ES"), new Locale("es", "US")));

    private final LanguageSetting language;

    private LanguageOption(LanguageSetting language) {
        this.language = language;
    }

    public LanguageSetting getLanguage() {
        return language;
    }

    /**
     * The option of an ISO language code; an unknown code gives the first option.
     */
    public static LanguageOption fromCode(String code) {
        for (LanguageOption option : values()) {
            // Compares the setting's language code to the given code; a null code matches nothing
            // and falls through to the default.
            if (option.language.getLanguage().equals(code)) {
                return option;
            }
        }
        return values()[0];
    }

    @Override
    public String toString() {
        Locale locale = language.getLocale();
        // The name is rendered in the locale itself, e.g. "español" for a locale whose language is
        // es.
        String label = locale.getDisplayLanguage(locale);
        // Only the first letter is upper-cased in the same locale, so "español" becomes "Español".
        return label.substring(0, 1).toUpperCase(locale) + label.substring(1);
    }
}
