/*
 * Returns a new context whose resources use the given language; the configuration is copied first,
 * so the passed context's own configuration is left as it was.
 */
package com.qd.ui.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's language to a context.
 */
public class LanguageUtil {
    public static Context initAppLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
