package oz.locale;

import java.util.Locale;

/**
 * The system (JVM default) locale as the viewer names it: language and country joined by "_",
 * e.g. "ko_KR"; just the language when there is no country.
 */
public final class LocaleInfo {

    private LocaleInfo() {
    }

    public static String getSystemLocale() {
        Locale l = Locale.getDefault();
        return l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }

    public static String current() {
        return getSystemLocale();
    }

    public static String getDefaultLocale() {
        return getSystemLocale();
    }

    /** The default font family, which a font named "dialog" stands for. */
    public static String getDefaultText() {
        return java.awt.Font.DIALOG;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
