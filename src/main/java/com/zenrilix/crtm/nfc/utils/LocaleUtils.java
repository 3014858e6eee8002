/*
 * Saves the chosen language code through the KeyStoreController and applies it to the app's
 * resources. changeLocale saves the code first and then calls checkLocale, which reads the saved
 * code back. checkLocale sets the default Locale and updates the resource configuration only when
 * that code is non-empty and differs from the configuration's current language.
 */
package com.zenrilix.crtm.nfc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zenrilix.crtm.nfc.controller.KeyStoreController;

import java.util.Locale;

public class LocaleUtils {

    public static String KEY_LOCALE = "LocaleUtils.KEY_LOCALE";

    public static void changeLocale(String lang, Context context) {
        KeyStoreController.getKeyStore(context).guardarIdioma(lang, context);
        checkLocale(context);
    }

    public static void checkLocale(Context context) {
        final Resources res = context.getResources();
        final Configuration conf = res.getConfiguration();
        String lang = KeyStoreController.getKeyStore(context).getIdioma(context);
        // With nothing saved, the current locale is kept. When the language already matches, the
        // update and the re-save are both skipped.
        if (!"".equals(lang) && !conf.locale.getLanguage().equals(lang)) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
            KeyStoreController.getKeyStore(context).guardarIdioma(lang, context);
        }
    }

    public static String getLocale(Context context) {
        return KeyStoreController.getKeyStore(context).getIdioma(context);
    }

}
