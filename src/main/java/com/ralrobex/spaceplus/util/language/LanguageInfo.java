/*
 * Maps a language and country pair to the string resource that shows the language's name, and
 * normalises the pair while doing so. Matching is case-insensitive and compares against the public
 * code fields. Both Hebrew codes and both Indonesian codes are accepted, and the legacy one is
 * stored. Spanish, Portuguese and Chinese also consult the country. Any pair that ends on the
 * English resource is reset to "en" with an empty country. The constructor resolves immediately,
 * so the getters and getDisplayName see the normalised result.
 */
package com.ralrobex.spaceplus.util.language;

import android.content.Context;

import com.ralrobex.base.R;

public class LanguageInfo {
    public static String languageDefault = "language_default";
    public static String english = "en";
    public static String german = "de";
    public static String spanish = "es";
    public static String french = "fr";
    public static String hungarian = "hu";
    public static String italian = "it";
    public static String korean = "ko";
    public static String portuguese = "pt";
    public static String romanian = "ro";
    public static String russian = "ru";
    public static String turkish = "tr";
    public static String vietnamese = "vi";
    public static String chinese = "zh";
    public static String greek = "el";
    /**
     * The pairs iw/he and in/id are both recognised; resolveLanguage rewrites he to iw and id to
     * in.
     */
    public static String hebrewLegacy = "iw";
    public static String hebrew = "he";
    public static String indonesianLegacy = "in";
    public static String indonesian = "id";
    public static String japanese = "ja";
    public static String thai = "th";
    public static String ukrainian = "uk";
    public static String slovak = "sk";
    public static String arabic = "ar";
    public static String dutch = "nl";
    public static String norwegian = "nb";
    public static String polish = "pl";
    public static String croatian = "hr";
    public static String czech = "cs";
    public static String hindi = "hi";
    public static String malay = "ms";
    public static String serbian = "sr";
    public static String bulgarian = "bg";
    public static String danish = "da";


    public static String countryDefault = "country_default";
    /**
     * These country codes are only consulted for es, pt and zh, and are compared ignoring case.
     */
    public static String chinaCountry = "CN";
    public static String taiwanCountry = "TW";
    public static String usCountry = "US";
    public static String brazilCountry = "BR";
    public static String mexicoCountry = "MX";
    public static String spainCountry = "ES";
    public static String portugalCountry = "PT";



    private String language = "";
    private String country = "";
    private int stringResId = 0;
    private boolean isReady = false;

    public LanguageInfo(String language, String country) {
        this.language = language;
        // A null country becomes "" so that the equalsIgnoreCase calls below cannot throw.
        // language has no such guard and must be non-null.
        this.country = country == null ? "" : country;
        resolveLanguage();
    }

    /**
     * The method is public and safe to call again: after normalisation the same branch is taken
     * and the same result is produced.
     */
    public void resolveLanguage(){
        // Starting on the English resource doubles as the "no match" marker that the final check
        // below relies on.
        stringResId = R.string.base_settings_language_en;
        // The first matching branch wins. Only the normalising branches rewrite language, so a
        // call with "DE" stays "DE" while still getting the German resource.
        if (language.equalsIgnoreCase(german)) {
            stringResId = R.string.base_settings_language_de;
        } else if (language.equalsIgnoreCase(greek)) {
            stringResId = R.string.base_settings_language_el;
        } else if (language.equalsIgnoreCase(spanish)) {
            // Countries other than US, MX or ES, for example "AR", get the generic Spanish
            // resource and keep their country unchanged.
            if (country.equalsIgnoreCase(usCountry)){
                stringResId = R.string.base_settings_language_es_us;
            }else if (country.equalsIgnoreCase(mexicoCountry)){
                stringResId = R.string.base_settings_language_es_la;
            }else if (country.equalsIgnoreCase(spainCountry)){
                stringResId = R.string.base_settings_language_es_es;
            }else {
                stringResId = R.string.base_settings_language_es;
            }
        } else if (language.equalsIgnoreCase(french)) {
            stringResId = R.string.base_settings_language_fr;
        } else if (language.equalsIgnoreCase(hebrewLegacy)) {
            stringResId = R.string.base_settings_language_he;
        } else if (language.equalsIgnoreCase(hebrew)) {
            // normalize to the legacy code "iw"
            language = hebrewLegacy;
            stringResId = R.string.base_settings_language_he;
        } else if (language.equalsIgnoreCase(hungarian)) {
            stringResId = R.string.base_settings_language_hu;
        } else if (language.equalsIgnoreCase(indonesianLegacy)) {
            stringResId = R.string.base_settings_language_id;
        } else if (language.equalsIgnoreCase(indonesian)) {
            // normalize to the legacy code "in"
            language = indonesianLegacy;
            stringResId = R.string.base_settings_language_id;
        } else if (language.equalsIgnoreCase(italian)) {
            stringResId = R.string.base_settings_language_it;
        } else if (language.equalsIgnoreCase(japanese)) {
            stringResId = R.string.base_settings_language_ja;
        } else if (language.equalsIgnoreCase(korean)) {
            stringResId = R.string.base_settings_language_ko;
        } else if (language.equalsIgnoreCase(portuguese)) {
            // Countries other than BR or PT get the generic Portuguese resource, and the country
            // is kept.
            if (country.equalsIgnoreCase(brazilCountry)){
                stringResId = R.string.base_settings_language_pt_br;
            }else if (country.equalsIgnoreCase(portugalCountry)){
                stringResId = R.string.base_settings_language_pt_pt;
            }else{
                stringResId = R.string.base_settings_language_pt;
            }
        } else if (language.equalsIgnoreCase(romanian)) {
            stringResId = R.string.base_settings_language_ro;
        }  else if (language.equalsIgnoreCase(russian)) {
            stringResId = R.string.base_settings_language_ru;
        }else if (language.equalsIgnoreCase(slovak)) {
            stringResId = R.string.base_settings_language_sk;
        } else  if (language.equalsIgnoreCase(thai)) {
            stringResId = R.string.base_settings_language_th;
        } else  if (language.equalsIgnoreCase(turkish)) {
            stringResId = R.string.base_settings_language_tr;
        } else  if (language.equalsIgnoreCase(ukrainian)) {
            stringResId = R.string.base_settings_language_uk;
        } else  if (language.equalsIgnoreCase(vietnamese)) {
            stringResId = R.string.base_settings_language_vi;
        } else  if (language.equalsIgnoreCase(chinese)) {
            // There is no generic Chinese fallback. For example, ("zh", "HK") keeps the English
            // resource and ends up as ("en", "").
            if (country.equalsIgnoreCase(chinaCountry)){
                stringResId = R.string.base_settings_language_zh_cn;
            }else if (country.equalsIgnoreCase(taiwanCountry)){
                stringResId = R.string.base_settings_language_zh_tw;
            }
        } else  if (language.equalsIgnoreCase(arabic)) {
            stringResId = R.string.base_settings_language_ar;
        }else  if (language.equalsIgnoreCase(dutch)) {
            stringResId = R.string.base_settings_language_nl;
        } else  if (language.equalsIgnoreCase(norwegian)) {
            stringResId = R.string.base_settings_language_nb;
        } else  if (language.equalsIgnoreCase(polish)) {
            stringResId = R.string.base_settings_language_pl;
        } else  if (language.equalsIgnoreCase(croatian)) {
            stringResId = R.string.base_settings_language_hr;
        } else  if (language.equalsIgnoreCase(czech)) {
            stringResId = R.string.base_settings_language_cs;
        }else  if (language.equalsIgnoreCase(malay)) {
            stringResId = R.string.base_settings_language_ms;
        } else  if (language.equalsIgnoreCase(serbian)) {
            stringResId = R.string.base_settings_language_sr;
        } else  if (language.equalsIgnoreCase(bulgarian)) {
            stringResId = R.string.base_settings_language_bg;
        } else  if (language.equalsIgnoreCase(danish)) {
            stringResId = R.string.base_settings_language_da;
        } else  if (language.equalsIgnoreCase(hindi)) {
            stringResId = R.string.base_settings_language_hi;
        }

        // This check also fires for English input and for unknown codes. For example, ("en", "GB")
        // and ("xx", "YY") both end as ("en", "").
        if (stringResId == R.string.base_settings_language_en) {
            // unsupported languages fall back to plain English without a country
            language = english;
            country = "";
        }
    }

    public String getLanguage(){
        return language;
    }

    public String getCountry(){
        return country;
    }

    public String getDisplayName(Context context){
        // stringResId is always a concrete resource, because the constructor has already run
        // resolveLanguage.
        return context.getString(stringResId);
    }


}
