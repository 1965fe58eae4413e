// Stands in for hjq MultiLanguages (com.hjq.language.MultiLanguages): keeps the app's chosen
// locale in SharedPreferences and applies it to each context it attaches (the app's and each
// screen's), never to a resources object in place: those are shared by every context of one configuration.
package com.hjq.language;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public final class MultiLanguages {
    private static final String PREFS = "multi_languages";
    private static final String KEY_LANGUAGE = "app_language";
    private static Application application;

    private MultiLanguages() {
    }

    /** Rebinds to this app; attach() has given it the stored locale. */
    public static void init(Application app) {
        application = app;
    }

    /** For attachBaseContext: the context itself, or one configured with the stored locale. */
    public static Context attach(Context base) {
        Locale stored = storedLocale(base);
        if (stored == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(stored);
        return base.createConfigurationContext(config);
    }

    /** The chosen locale, else the system's; a chosen one is the Locale constant it equals. */
    public static Locale getAppLanguage() {
        Locale stored = application == null ? null : storedLocale(application);
        if (stored == null) {
            return application == null ? Locale.getDefault()
                    : application.getResources().getConfiguration().getLocales().get(0);
        }
        for (Locale known : new Locale[]{Locale.CHINA, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH}) {
            if (known.equals(stored)) {
                return known;
            }
        }
        return stored;
    }

    /** Stores the locale, which contexts attached from now on show; true if it differs from the one in use before. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage());
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
        return changed;
    }

    private static Locale storedLocale(Context context) {
        String tag = prefs(context).getString(KEY_LANGUAGE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
