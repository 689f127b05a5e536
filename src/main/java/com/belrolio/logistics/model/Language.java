package com.belrolio.logistics.model;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the app's selectable languages, pairing each display name with a language code, and maps a
 * code back to its constant.
 */
public enum Language {
    English("English", "en"), Spanish("Español", "es");

    private String languageCode;
    private String languageName;

    private Language(final String languageName, final String languageCode) {
        this.languageName = languageName;
        this.languageCode = languageCode;
    }

    public static List<Language> getLanguages() {
        return Arrays.asList(Language.values());
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * The match is exact and case-sensitive, so null, "EN" or any unknown code falls back to
     * English.
     */
    public static Language getLanguageFromCode(final String languageCode) {
        for (final Language lang : getLanguages()) {
            if (lang.getLanguageCode().equals(languageCode)) {
                return lang;
            }
        }
        return English;
    }
}
