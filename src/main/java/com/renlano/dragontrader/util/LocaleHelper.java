package com.renlano.dragontrader.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Switches the resources of a context to the given language.
 */
public class LocaleHelper {

    /**
     * API 24 and above: sets the locale list of the context's configuration.
     */
    public static void updateResources(Context context, String language) {
        // The string is taken as a bare language code; no country is set.
        Locale locale = new Locale(language);
        // Also sets the JVM default, which formatting without an explicit locale uses.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The copy keeps the other settings; only the locale is swapped before it is applied.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Older APIs: sets the single locale of the context's configuration.
     */
    @SuppressWarnings("deprecation")
    public static void updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
