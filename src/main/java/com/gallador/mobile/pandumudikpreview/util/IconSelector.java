/*
 * Maps keys to Android resource ids: list positions to marker color ids, and category or
 * subcategory text to drawable or color ids used for markers and menus. Every method is static and
 * stateless. Each one starts from a default id and overwrites it only when a case matches, so a
 * non-null string that matches nothing returns a fallback such as no_image or marker8 instead of
 * throwing. Matching differs by method: some uppercase the input and then require an exact match,
 * some require an exact case-sensitive match, one tests for lowercase substrings, and one compares
 * the whole string with equalsIgnoreCase. MarkerPOIRenderer calls getEmotion for the "emotion"
 * category and the two-argument getIconKejadian for every other category.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.util.Log;

import com.gallador.mobile.pandumudikpreview.R;

public class IconSelector {

    /**
     * Log tag built from the class name; only getIconInformation logs with it.
     */
    private static final String TAG = IconSelector.class.getSimpleName();

    /**
     * Returns a color resource id for positions 0 to 7, in an order that does not follow the
     * resource names: pos 1 gives marker2 and pos 7 gives marker3. Any position outside 0..7 keeps
     * the marker8 default, including negatives, so pos 8 and pos 100 return the same color.
     */
    public static int getMarkerColor(int pos) {
        // marker8 serves only as the fallback, because no case assigns it.
        int color = R.color.marker8;

        switch (pos) {
            case 0:
                color = R.color.marker0;
                break;
            case 1:
                color = R.color.marker2;
                break;
            case 2:
                color = R.color.marker1;
                break;
            case 3:
                color = R.color.marker7;
                break;
            case 4:
                color = R.color.marker4;
                break;
            case 5:
                color = R.color.marker5;
                break;
            case 6:
                color = R.color.marker6;
                break;
            case 7:
                color = R.color.marker3;
                break;
        }
        return color;
    }


    /**
     * Looks up a menu drawable for a place-type label. The label is uppercased and then compared
     * with exact uppercase keys, so "klinik", "Klinik" and "KLINIK" all give menu_klinik. No
     * whitespace is stripped, so " ATM" or "ATM " falls back to no_image. A null src throws
     * NullPointerException at toUpperCase.
     */
    public static int getPermanentResource(String src) {
        int i = R.drawable.no_image;
        // Only letter case is normalized here, so any new case label must be written in uppercase
        // or it can never match.
        String sourceTrim = src.toUpperCase();
        switch (sourceTrim) {
            case "RUMAH SAKIT":
                i = R.drawable.menu_rs;
                break;
            case "KLINIK":
                i = R.drawable.menu_klinik;
                break;
            case "BENGKEL":
                i = R.drawable.menu_bengkel;
                break;
            case "GEREJA":
                i = R.drawable.menu_gereja;
                break;
            case "MASJID":
                i = R.drawable.menu_masjid;
                break;
            case "TEMPAT IBADAH":
                i = R.drawable.menu_ibadah;
                break;
            case "POSKO MUDIK":
                i = R.drawable.menu_poskomudik;
                break;
            case "REST AREA":
                i = R.drawable.menu_rest_area;
                break;
            case "TOILET UMUM":
                i = R.drawable.menu_toilet;
                break;
            case "POS POLISI":
                i = R.drawable.menu_poskopolisi;
                break;
            case "ATM":
                i = R.drawable.menu_atm;
                break;
            case "BANK":
                i = R.drawable.menu_bank;
                break;
            case "RUMAH MAKAN":
                i = R.drawable.menu_resto;
                break;
            case "MINIMARKET":
                i = R.drawable.menu_minimarket;
                break;
            case "STASIUN BUS":
                i = R.drawable.menu_stasiun;
                break;
            case "POM BENSIN":
                i = R.drawable.menu_pombensin;
                break;
            case "POLSEK/POLRES":
                i = R.drawable.menu_polisi;
                break;
            case "HOTEL":
                i = R.drawable.menu_hotel;
                break;
            case "WISATA":
                i = R.drawable.menu_wisata;
                break;
        }
        return i;
    }

    /**
     * Performs the same label lookup as getPermanentResource, with the same uppercasing and
     * no_image fallback. The difference is that "GEREJA", "TEMPAT IBADAH" and "POS POLISI" return
     * ic_marker_ drawables instead of menu_ ones. The other sixteen labels return identical ids,
     * so keeping the two tables aligned means editing both methods.
     */
    public static int getMarkerTempat(String src) {
        int i = R.drawable.no_image;
        String sourceTrim = src.toUpperCase();
        switch (sourceTrim) {
            case "RUMAH SAKIT":
                i = R.drawable.menu_rs;
                break;
            case "KLINIK":
                i = R.drawable.menu_klinik;
                break;
            case "BENGKEL":
                i = R.drawable.menu_bengkel;
                break;
            case "GEREJA":
                i = R.drawable.ic_marker_gereja;
                break;
            case "MASJID":
                i = R.drawable.menu_masjid;
                break;
            case "TEMPAT IBADAH":
                i = R.drawable.ic_marker_ibadah;
                break;
            case "POSKO MUDIK":
                i = R.drawable.menu_poskomudik;
                break;
            case "REST AREA":
                i = R.drawable.menu_rest_area;
                break;
            case "TOILET UMUM":
                i = R.drawable.menu_toilet;
                break;
            case "POS POLISI":
                i = R.drawable.ic_marker_poskopolisi;
                break;
            case "ATM":
                i = R.drawable.menu_atm;
                break;
            case "BANK":
                i = R.drawable.menu_bank;
                break;
            case "RUMAH MAKAN":
                i = R.drawable.menu_resto;
                break;
            case "MINIMARKET":
                i = R.drawable.menu_minimarket;
                break;
            case "STASIUN BUS":
                i = R.drawable.menu_stasiun;
                break;
            case "POM BENSIN":
                i = R.drawable.menu_pombensin;
                break;
            case "POLSEK/POLRES":
                i = R.drawable.menu_polisi;
                break;
            case "HOTEL":
                i = R.drawable.menu_hotel;
                break;
            case "WISATA":
                i = R.drawable.menu_wisata;
                break;
        }
        return i;
    }

    /**
     * Maps an emotion subcategory to an ic_emo_ drawable by exact, case-sensitive String equality,
     * so "senang" matches but "Senang" returns no_image. A null subCategory throws
     * NullPointerException, because switching on a null String does. MarkerPOIRenderer calls this
     * only when an item's category is exactly "emotion".
     */
    public static int getEmotion(String subCategory) {

        int i = R.drawable.no_image;
        switch ((subCategory)) {
            case "marah": {
                i = R.drawable.ic_emo_anger;
                break;
            }

            case "antisipasi": {
                i = R.drawable.ic_emo_anticipation;
                break;
            }
            case "jijik": {
                i = R.drawable.ic_emo_disgust;
                break;
            }
            case "senang": {
                i = R.drawable.ic_emo_joy;
                break;
            }
            case "netral": {
                i = R.drawable.ic_emo_neutral;
                break;
            }
            case "sedih": {
                i = R.drawable.ic_emo_sad;
                break;
            }
            case "takut": {
                i = R.drawable.ic_emo_scared;
                break;
            }
            case "terkejut": {
                i = R.drawable.ic_emo_surprice;
                break;
            }
            case "percaya": {
                i = R.drawable.ic_emo_trust;
                break;
            }
        }

        return i;
    }

    /**
     * Picks an icon from keywords found anywhere in the lowercased category, testing them in a
     * fixed order so the first hit wins. For example, "Banjir - (BNPB)" contains "banjir" and gets
     * ic_bencana_banjir. A text containing both "jembatan" and "ntmc" gets the jembatan icon,
     * because that test runs earlier. "sponsor" is the exception: it must equal the whole text,
     * ignoring case, so "sponsor 2" returns no_image.
     */
    public static int getIconInformation(String category) {

        int i = R.drawable.no_image;

        // Logs each requested category at debug level. A null category is logged as "null" here
        // and then fails at toLowerCase on the next line.
        Log.d(TAG, "getIconInformation: category=" + category);

        // Lowercasing makes the substring tests case-insensitive; the lowercase copy is recomputed
        // for each test that runs.
        if (category.toLowerCase().contains("banjir")) {
            i = R.drawable.ic_bencana_banjir;
        } else if (category.toLowerCase().contains("longsor")) {
            i = R.drawable.ic_bencana_longsor;
        } else if (category.toLowerCase().contains("jembatan")) {
            i = R.drawable.ic_umum_jembatan;
        } else if (category.toLowerCase().contains("ntmc")) {
            i = R.drawable.ntmc;
        } else if (category.toLowerCase().contains("dishub")) {
            i = R.drawable.dishub;
        } else if (category.toLowerCase().contains("lintasan")) {
            i = R.drawable.ic_lintasan;
        } else if (category.equalsIgnoreCase("sponsor")) {
            i = R.drawable.ic_iklan;
        }

        return i;
    }

    /**
     * Chooses a color by comparing the whole category with fixed labels, ignoring case, unlike the
     * substring tests in getIconInformation. So "banjir" alone, or "banjir-(bnpb)" without spaces,
     * keeps the marker7 default. "longsor - (bnpb)" also maps to marker7, so for this method it
     * gives the same result as an unknown category.
     */
    public static int getInformationColor(String category) {

        int i = R.color.marker7;

        if (category.equalsIgnoreCase("banjir - (bnpb)")) {
            i = R.color.marker1;
        } else if (category.equalsIgnoreCase("longsor - (bnpb)")) {
            i = R.color.marker7;
        } else if (category.equalsIgnoreCase("jembatan - (pu)")) {
            i = R.color.marker4;
        } else if (category.equalsIgnoreCase("cctv - (ntmc)")) {
            i = R.color.marker5;
        } else if (category.equalsIgnoreCase("cctv - (dishub)")) {
            i = R.color.marker6;
        }

        return i;
    }

    /**
     * Returns one generic icon per top-level category by exact, case-sensitive match. "emotion"
     * always gives the joy icon, whatever the emotion. Any other category, or one cased
     * differently, gives no_image.
     */
    public static int getIconKejadian(String category) {
        int i = R.drawable.no_image;

        switch ((category)) {
            case "statistik": {
                i = R.drawable.ic_statistik2;
                break;
            }
            case "lalin": {
                i = R.drawable.ic_lalin_ramailancar;
                break;
            }
            case "bencana": {
                i = R.drawable.ic_bencana_longsor;
                break;
            }
            case "umum": {
                i = R.drawable.ic_umum;
                break;
            }
            case "cuaca": {
                i = R.drawable.ic_cuaca;
                break;
            }
            case "emotion": {
                i = R.drawable.ic_emo_joy;
                break;
            }
        }

        return i;
    }

    /**
     * Resolves an icon in two stages: the subCategory is first turned into an index y within the
     * matched category, and then y picks the drawable. An unmatched subcategory gets y = -1, which
     * lands on that category's own fallback icon rather than no_image; only an unknown category
     * leaves no_image. subCategory is read only inside a known category, so a null subCategory
     * throws NullPointerException for "lalin", "bencana", "umum" or "cuaca", but not for any other
     * category.
     */
    public static int getIconKejadian(String category, String subCategory) {
        int i = R.drawable.no_image;
        // This starting value is never read: every inner switch has a default, so y is always
        // reassigned before the index switch uses it.
        int y = 0;

        switch ((category)) {
            case "lalin": {
                switch (subCategory) {
                    case "kecelakaan": {
                        y = 0;
                        break;
                    }
                    case "lancar": {
                        y = 1;
                        break;
                    }
                    case "macet": {
                        y = 2;
                        break;
                    }
                    case "padat_merayap": {
                        y = 3;
                        break;
                    }
                    case "ramai_lancar": {
                        y = 4;
                        break;
                    }

                    // This is the last branch, so the missing break has no effect.
                    default: {
                        y = -1;
                    }
                }
                switch (y) {
                    case 0: {
                        i = R.drawable.ic_lalin_kecelakaan;
                        break;
                    }
                    case 1: {
                        i = R.drawable.ic_lalin_lancar;
                        break;
                    }
                    case 2: {
                        i = R.drawable.ic_lalin_macet;
                        break;
                    }
                    case 3: {
                        i = R.drawable.ic_lalin_padatmerayap;
                        break;
                    }
                    case 4: {
                        i = R.drawable.ic_lalin_ramailancar;
                        break;
                    }
                    // Unknown "lalin" subcategories share the ramai_lancar icon, so they look the
                    // same as "ramai_lancar".
                    default: {
                        i = R.drawable.ic_lalin_ramailancar;
                        break;
                    }
                }
                break;
            }
            case "bencana": {
                switch ((subCategory)) {
                    case "banjir": {
                        y = 0;
                        break;
                    }
                    case "hujan_badai": {
                        y = 1;
                        break;
                    }
                    case "longsor": {
                        y = 2;
                        break;
                    }
                    case "pohon_tumbang": {
                        y = 3;
                        break;
                    }
                    default: {
                        y = -1;
                        break;
                    }
                }
                switch (y) {
                    case 0: {
                        i = R.drawable.ic_bencana_banjir;
                        break;
                    }
                    case 1: {
                        i = R.drawable.ic_bencana_hujanbadai;
                        break;
                    }
                    case 2: {
                        i = R.drawable.ic_bencana_longsor;
                        break;
                    }
                    case 3: {
                        i = R.drawable.ic_bencana_pohontumbang;
                        break;
                    }
                    // Unknown "bencana" subcategories likewise show the longsor icon, the same as
                    // "longsor".
                    default: {
                        i = R.drawable.ic_bencana_longsor;
                        break;
                    }
                }
                break;
            }
            case "umum": {
                switch ((subCategory)) {
                    case "jalan_berlubang": {
                        y = 0;
                        break;
                    }
                    case "jembatan_rusak": {
                        y = 1;
                        break;
                    }
                    case "kuliner": {
                        y = 2;
                        break;
                    }
                    case "pak_ogah": {
                        y = 3;
                        break;
                    }
                    case "pasar_tumpah": {
                        y = 4;
                        break;
                    }
                    case "perbaikan_jalan": {
                        y = 5;
                        break;
                    }
                    case "pusat_oleh2": {
                        y = 6;
                        break;
                    }
                    case "hiburan": {
                        y = 7;
                        break;
                    }
                    case "wisata": {
                        y = 8;
                        break;
                    }
                    default: {
                        y = -1;
                        break;
                    }
                }
                switch (y) {
                    case 0: {
                        i = R.drawable.ic_umum_jalanberlubang;
                        break;
                    }
                    case 1: {
                        i = R.drawable.ic_umum_jembatan;
                        break;
                    }
                    case 2: {
                        i = R.drawable.ic_umum_kuliner;
                        break;
                    }
                    case 3: {
                        i = R.drawable.ic_umum_paogah;
                        break;
                    }
                    case 4: {
                        i = R.drawable.ic_umum_pasar;
                        break;
                    }
                    case 5: {
                        i = R.drawable.ic_umum_perbaikanjalan;
                        break;
                    }
                    case 6: {
                        i = R.drawable.ic_umum_oleh2;
                        break;
                    }
                    case 7: {
                        i = R.drawable.ic_umum_hiburan;
                        break;
                    }
                    case 8: {
                        i = R.drawable.ic_umum_wisata;
                        break;
                    }
                    // An unknown "umum" subcategory gets the generic ic_umum icon, the same one
                    // the one-argument getIconKejadian returns for "umum".
                    default: {
                        i = R.drawable.ic_umum;
                        break;
                    }
                }
                break;
            }
            // The "cuaca" indices are not assigned in listing order; each one matches its case in
            // the second switch. So "terik" becomes 7 and then ic_cuaca_terik, and "angin" becomes
            // 0 and then ic_cuaca_berangin. Adding a subcategory means choosing an unused index
            // and adding a case to both switches.
            case "cuaca": {
                switch ((subCategory)) {
                    case "terik": {
                        y = 7;
                        break;
                    }
                    case "panas": {
                        y = 6;
                        break;
                    }
                    case "cerah": {
                        y = 2;
                        break;
                    }
                    case "gerimis": {
                        y = 3;
                        break;
                    }
                    case "hujan": {
                        y = 4;
                        break;
                    }
                    case "mendung": {
                        y = 5;
                        break;
                    }
                    case "berkabut": {
                        y = 1;
                        break;
                    }
                    case "angin": {
                        y = 0;
                        break;
                    }
                    default: {
                        y = -1;
                        break;
                    }
                }
                switch (y) {
                    case 0: {
                        i = R.drawable.ic_cuaca_berangin;
                        break;
                    }
                    case 1: {
                        i = R.drawable.ic_cuaca_berkabut;
                        break;
                    }
                    case 2: {
                        i = R.drawable.ic_cuaca_cerah;
                        break;
                    }
                    case 3: {
                        i = R.drawable.ic_cuaca_gerimis;
                        break;
                    }
                    case 4: {
                        i = R.drawable.ic_cuaca_hujan;
                        break;
                    }
                    case 5: {
                        i = R.drawable.ic_cuaca_mendung;
                        break;
                    }
                    case 6: {
                        i = R.drawable.ic_cuaca_panas;
                        break;
                    }
                    case 7: {
                        i = R.drawable.ic_cuaca_terik;
                        break;
                    }
                    // Unknown "cuaca" subcategories fall back to the generic ic_cuaca icon, the
                    // same one the one-argument overload gives for "cuaca".
                    default: {
                        i = R.drawable.ic_cuaca;
                        break;
                    }
                }
                break;
            }
        }

        // Any category other than the four handled above reaches here with no_image, including
        // "emotion" and "statistik".
        return i;
    }
}
