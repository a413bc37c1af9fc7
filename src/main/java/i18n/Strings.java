/*
 * Keeps one static translation map, the current locale and a right-to-left flag; setLocale
 * replaces all three and then notifies listeners. Lookups fall back to the key itself.
 */
package i18n;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * Translates the app's texts. The English text is the key; a language without a translation for
 * a key shows the English text.
 */
public class Strings {
    public static boolean isRtl = false;
    public static final EventDispatcher<Event> onLocaleChange = new EventDispatcher<>();
    private static final Map<String, String> translations = new HashMap<>();
    private static Locale locale = Locale.getDefault();

    public static String get(String key) {
        String value = translations.get(key);
        return value != null ? value : key;
    }

    public static String find(String key) {
        // Unlike get, returns null for a key with no translation, so callers can tell the two
        // apart.
        return translations.get(key);
    }

    public static String format(String key, String arg) {
        // MessageFormat treats a single quote as an escape, so each is doubled first: "Don't wait
        // {0}" with "3" gives "Don't wait 3" instead of losing the quote and the placeholder.
        return MessageFormat.format(get(key).replace("'", "''"), arg);
    }

    public static String getTrialOfferText(int days) {
        return format("Try for {0} days", String.valueOf(days));
    }

    public static String getTrialUnlockedText(int days) {
        return format("You can use the landscape for {0} days.", String.valueOf(days));
    }

    public static String getSettingsTitle() {
        return get("Settings");
    }

    public static Locale getLocale() {
        return locale;
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /** Switches to a language with its translations, keyed by the English text. */
    public static void setLocale(Locale newLocale, Map<String, String> newTranslations) {
        locale = newLocale;
        // Cleared first, so keys missing from the new map fall back to English rather than to the
        // previous language.
        translations.clear();
        translations.putAll(newTranslations);
        isRtl = Character.getDirectionality(newLocale.getDisplayName(newLocale).charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT;
        // Fires after locale, translations and isRtl are updated, so listeners read the new
        // values.
        onLocaleChange.fire(new Event("localeChange"));
    }
}
