/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.locale;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of a language pack, a resource bundle on the class path, in the user's locale.
 * Page templates ask it for their text by key.
 */
public class LanguagePackMessages {
    private final ResourceBundle bundle;

    public LanguagePackMessages(String baseName, Locale locale) {
        this.bundle = ResourceBundle.getBundle(baseName, locale, LanguagePackMessages.class.getClassLoader());
    }

    public String getMessage(String key) {
        return bundle.getString(key);
    }
}
