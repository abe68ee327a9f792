/*
 * Derives display data for a Line from its name, using a region pattern read from RemoteConfig. A
 * private helper compiles that pattern on every call and returns its first capture group.
 * locationName turns the capture into a label, rewriting a few Chinese region names into qualified
 * forms. getName removes the capture (when RemoteConfig asks to hide the region) and spaces from
 * the name. getLocationFlag looks up locationName's label in a large exact-match table of drawable
 * ids. No state is kept between calls, so each result follows the pattern and flag RemoteConfig
 * returns at that moment.
 */
package com.ralvovio.demo

import com.ralvovio.connect.Line
import com.ralvovio.presentation.remote.RemoteConfig

/**
 * Returns the region label captured from this line's name, or null when the pattern finds no
 * match. Five Chinese region names are rewritten to qualified forms, in simplified or traditional
 * script to match the input; any other capture is returned unchanged. If the pattern itself fails
 * (bad syntax or no group 1), extractRegion yields an empty string. That falls to the else branch
 * and is returned as "" rather than null.
 */
fun Line.locationName(): String? {
    // The pattern is recompiled and the name re-matched here on every call; nothing is cached on
    // the Line.
    val location = extractRegion(this)

    // The return inside let leaves locationName itself, not just the lambda, so the null return
    // below is reached only when location is null.
    location?.let {
        // Matching is exact and case-sensitive. For example, a capture of "澳门" returns "澳门(中国)", a
        // capture of "澳門" returns "澳門(中國)", and a capture of "Japan" returns "Japan" untouched.
        // getLocationFlag has branches for these qualified strings, so the rewrite does not lose
        // the flag.
        return when (location) {
            "香港" -> "香港(中国)"
            "台湾" -> "台湾(中国)"
            "臺灣" -> "臺灣(中國)"
            "澳门" -> "澳门(中国)"
            "澳門" -> "澳門(中國)"
            else -> location
        }
    }

    // Reached only when extractRegion returned null, meaning the pattern compiled but found no
    // match in the name.
    return null
}

/**
 * Builds the name shown for a line. Optionally strips the extracted region text, then removes
 * every space character. Unlike locationName, it always returns a non-null string; at worst that
 * is the raw name without spaces.
 */
fun Line.getName(): String {
    // Starts from the unmodified name, so with hiding off only the space removal below applies.
    var displayName = name;
    // The flag is read from RemoteConfig on each call, so a changed setting takes effect the next
    // time the name is built.
    if (RemoteConfig.isHideRegion()) {
        val region = extractRegion(this)
        // replace removes every occurrence of the region text, not only the matched one. For
        // example, name "JP Tokyo JP 2" with region "JP" becomes " Tokyo  2". When no region is
        // found, the null becomes an empty search string and the name comes back unchanged.
        displayName = name.replace(region ?: "", "")
    }
    // Only the plain space character is removed; tabs and other whitespace stay. Continuing the
    // example, " Tokyo  2" becomes "Tokyo2".
    if (displayName.contains(" ")) {
        displayName = displayName.replace(" ", "")
    }

    return displayName;
}

// Group 1 of the configured pattern matched against the line name; empty when matching fails.
private fun extractRegion(line: Line): String? {
    // Any exception from compiling the configured pattern or from reading group 1 is caught and
    // turned into an empty string. So this function returns null only for "pattern compiled but
    // did not match". An empty result means either the pattern failed, or group 1 exists but took
    // no part in the match.
    return try {
        // For a hypothetical pattern "^(\S+)\s" and name "Japan 01", find matches "Japan " and
        // groupValues is ["Japan ", "Japan"], so "Japan" is returned. If find returns null, the
        // safe calls yield null. If the pattern has no capture group, groupValues has one element
        // and get(1) throws IndexOutOfBoundsException, which lands in the catch.
        Regex(RemoteConfig.getRegionPattern()).find(line.name)?.groupValues?.get(1)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Maps this line's region label to a drawable resource id for its flag. The label comes from
 * locationName, so the table is matched against the rewritten forms such as "香港(中国)" as well as
 * raw captures. A null label, an empty label, and any label not listed all return
 * R.drawable.ic_logo_new.
 */
fun Line.getLocationFlag(): Int {
    // Going through locationName means the same pattern, the same rewrite rules and the same
    // per-call RemoteConfig read apply here as for the displayed label.
    val location = locationName()

    // As in locationName, the return inside let exits getLocationFlag directly; the final return
    // below only runs when location is null.
    location?.let {
        // Each branch compares the whole label with String equality, so case and spacing must
        // match exactly: "usa", "Japan " or "香港 " fall to else. Entries come in several families:
        // English country names, two-letter and three-letter codes, and Chinese names in
        // simplified and traditional script. Adding a spelling means adding a label to an existing
        // branch or a new branch returning the same drawable.
        return when (location) {
            "United Kingdom", "GB", "GBR", "England", "English", "The United Kingdom", "英国", "英國" -> {
                // One branch may list several labels separated by commas; any of them selects this
                // drawable.
                R.drawable.ic_flag_gb
            }
            "Israel", "IL", "ISR", "以色列" -> {
                R.drawable.ic_flag_il
            }
            "Jordan" -> {
                R.drawable.ic_flag_jo
            }
            "United States" -> {
                R.drawable.ic_flag_us
            }
            "Latvia" -> {
                R.drawable.ic_flag_lv
            }
            "Libyan" -> {
                R.drawable.ic_flag_ly
            }
            "Mexico" -> {
                R.drawable.ic_flag_mx
            }
            "Monaco" -> {
                R.drawable.ic_flag_mc
            }
            "Norway" -> {
                R.drawable.ic_flag_no
            }
            "Panama" -> {
                R.drawable.ic_flag_pa
            }
            "Russia" -> {
                R.drawable.ic_flag_ru
            }
            "Sweden" -> {
                R.drawable.ic_flag_se
            }
            "Taiwan" -> {
                R.drawable.ic_flag_tw
            }
            "Turkey" -> {
                R.drawable.ic_flag_tr
            }
            "Luxembourg" -> {
                R.drawable.ic_flag_lu
            }
            "Switzerland" -> {
                R.drawable.ic_flag_ch
            }
            "所罗门群岛" -> {
                // The traditional-script spelling has its own branch below returning the same
                // drawable; either form of the label yields this flag.
                R.drawable.ic_flag_sb
            }
            "所羅門群島" -> {
                R.drawable.ic_flag_sb
            }
            "Morocco" -> {
                R.drawable.ic_flag_ma
            }
            "Hungary" -> {
                R.drawable.ic_flag_hu
            }
            "Australia" -> {
                R.drawable.ic_flag_au
            }
            "Bulgaria" -> {
                R.drawable.ic_flag_bg
            }
            "Romania" -> {
                R.drawable.ic_flag_ro
            }
            "Myanmar" -> {
                R.drawable.ic_flag_mm
            }
            "Denmark" -> {
                R.drawable.ic_flag_dk
            }
            "印度尼西亚" -> {
                R.drawable.ic_flag_id
            }
            "印度尼西亞" -> {
                R.drawable.ic_flag_id
            }
            "Dominican Republic" -> {
                R.drawable.ic_flag_do
            }
            "Netherlands" -> {
                R.drawable.ic_flag_nl
            }
            "Afghanistan" -> {
                R.drawable.ic_flag_af
            }
            "Bangladesh" -> {
                R.drawable.ic_flag_bd
            }
            "the Lao People's Democratic Republic" -> {
                R.drawable.ic_flag_la
            }
            "澳門(中國)" -> {
                // This label and the next are exactly what locationName produces from "澳門" and
                // "澳门". Renaming those rewrites there requires changing these branches too.
                R.drawable.ic_flag_mo
            }
            "澳门(中国)" -> {
                R.drawable.ic_flag_mo
            }
            "Ireland" -> {
                R.drawable.ic_flag_ie
            }
            "Colombia" -> {
                R.drawable.ic_flag_co
            }
            "Philippines" -> {
                R.drawable.ic_flag_ph
            }
            "哈萨克斯坦" -> {
                R.drawable.ic_flag_kz
            }
            "HongKong" -> {
                // "HongKong" without a space and "Hong Kong" further down are separate exact
                // labels; both return the same drawable.
                R.drawable.ic_flag_hk
            }
            "哈薩克斯坦" -> {
                R.drawable.ic_flag_kz
            }
            "Solomon" -> {
                R.drawable.ic_flag_sb
            }
            "Somalia" -> {
                R.drawable.ic_flag_so
            }
            "Mauritius" -> {
                R.drawable.ic_flag_mu
            }
            "Jamaica" -> {
                R.drawable.ic_flag_jm
            }
            "Cambodia" -> {
                R.drawable.ic_flag_kh
            }
            "臺灣(中國)" -> {
                R.drawable.ic_flag_tw
            }
            "AF" -> {
                // From this branch on, a block of two-letter uppercase codes each selects the flag
                // of the same name, for example "JP" selects ic_flag_jp.
                R.drawable.ic_flag_af
            }
            "AL" -> {
                R.drawable.ic_flag_al
            }
            "AM" -> {
                R.drawable.ic_flag_am
            }
            "AT" -> {
                R.drawable.ic_flag_at
            }
            "AU" -> {
                R.drawable.ic_flag_au
            }
            "BD" -> {
                R.drawable.ic_flag_bd
            }
            "BE" -> {
                R.drawable.ic_flag_be
            }
            "BG" -> {
                R.drawable.ic_flag_bg
            }
            "BR" -> {
                R.drawable.ic_flag_br
            }
            "CA" -> {
                R.drawable.ic_flag_ca
            }
            "CH" -> {
                R.drawable.ic_flag_ch
            }
            "CN" -> {
                R.drawable.ic_flag_cn
            }
            "CO" -> {
                R.drawable.ic_flag_co
            }
            "CZ" -> {
                R.drawable.ic_flag_cz
            }
            "DE" -> {
                R.drawable.ic_flag_de
            }
            "DK" -> {
                R.drawable.ic_flag_dk
            }
            "DO" -> {
                R.drawable.ic_flag_do
            }
            "EE" -> {
                R.drawable.ic_flag_ee
            }
            "EG" -> {
                R.drawable.ic_flag_eg
            }
            "ES" -> {
                R.drawable.ic_flag_es
            }
            "FI" -> {
                R.drawable.ic_flag_fi
            }
            "FR" -> {
                R.drawable.ic_flag_fr
            }
            "GR" -> {
                R.drawable.ic_flag_gr
            }
            "HK" -> {
                R.drawable.ic_flag_hk
            }
            "HU" -> {
                R.drawable.ic_flag_hu
            }
            "ID" -> {
                R.drawable.ic_flag_id
            }
            "IE" -> {
                R.drawable.ic_flag_ie
            }
            "IN" -> {
                R.drawable.ic_flag_in
            }
            "IQ" -> {
                R.drawable.ic_flag_iq
            }
            "IR" -> {
                R.drawable.ic_flag_ir
            }
            "IT" -> {
                R.drawable.ic_flag_it
            }
            "JM" -> {
                R.drawable.ic_flag_jm
            }
            "JO" -> {
                R.drawable.ic_flag_jo
            }
            "JP" -> {
                R.drawable.ic_flag_jp
            }
            "KE" -> {
                R.drawable.ic_flag_ke
            }
            "KH" -> {
                R.drawable.ic_flag_kh
            }
            "KP" -> {
                R.drawable.ic_flag_kp
            }
            "KR" -> {
                R.drawable.ic_flag_kr
            }
            "KZ" -> {
                R.drawable.ic_flag_kz
            }
            "LA" -> {
                R.drawable.ic_flag_la
            }
            "LB" -> {
                R.drawable.ic_flag_lb
            }
            "LT" -> {
                R.drawable.ic_flag_lt
            }
            "LU" -> {
                R.drawable.ic_flag_lu
            }
            "LV" -> {
                R.drawable.ic_flag_lv
            }
            "LY" -> {
                R.drawable.ic_flag_ly
            }
            "MA" -> {
                R.drawable.ic_flag_ma
            }
            "MC" -> {
                R.drawable.ic_flag_mc
            }
            "ME" -> {
                R.drawable.ic_flag_me
            }
            "MM" -> {
                R.drawable.ic_flag_mm
            }
            "MO" -> {
                R.drawable.ic_flag_mo
            }
            "MU" -> {
                R.drawable.ic_flag_mu
            }
            "MV" -> {
                R.drawable.ic_flag_mv
            }
            "MX" -> {
                R.drawable.ic_flag_mx
            }
            "MY" -> {
                R.drawable.ic_flag_my
            }
            "NE" -> {
                R.drawable.ic_flag_ne
            }
            "NL" -> {
                R.drawable.ic_flag_nl
            }
            "NO" -> {
                R.drawable.ic_flag_no
            }
            "NP" -> {
                R.drawable.ic_flag_np
            }
            "PA" -> {
                R.drawable.ic_flag_pa
            }
            "PE" -> {
                R.drawable.ic_flag_pe
            }
            "PH" -> {
                R.drawable.ic_flag_ph
            }
            "PK" -> {
                R.drawable.ic_flag_pk
            }
            "PT" -> {
                R.drawable.ic_flag_pt
            }
            "RO" -> {
                R.drawable.ic_flag_ro
            }
            "RU" -> {
                R.drawable.ic_flag_ru
            }
            "SA" -> {
                R.drawable.ic_flag_sa
            }
            "SB" -> {
                R.drawable.ic_flag_sb
            }
            "SE" -> {
                R.drawable.ic_flag_se
            }
            "SG" -> {
                R.drawable.ic_flag_sg
            }
            "SO" -> {
                R.drawable.ic_flag_so
            }
            "TH" -> {
                R.drawable.ic_flag_th
            }
            "TR" -> {
                R.drawable.ic_flag_tr
            }
            "TW" -> {
                R.drawable.ic_flag_tw
            }
            "UA" -> {
                R.drawable.ic_flag_ua
            }
            "US" -> {
                R.drawable.ic_flag_us
            }
            "VE" -> {
                R.drawable.ic_flag_ve
            }
            "VN" -> {
                R.drawable.ic_flag_vn
            }
            "ZA" -> {
                R.drawable.ic_flag_za
            }
            "AFG" -> {
                // A block of three-letter uppercase codes starts here; each maps to the two-letter
                // drawable, for example "AUT" selects ic_flag_at and "EST" selects ic_flag_ee.
                R.drawable.ic_flag_af
            }
            "ALB" -> {
                R.drawable.ic_flag_al
            }
            "ARM" -> {
                R.drawable.ic_flag_am
            }
            "AUS" -> {
                R.drawable.ic_flag_au
            }
            "AUT" -> {
                R.drawable.ic_flag_at
            }
            "BEL" -> {
                R.drawable.ic_flag_be
            }
            "BGD" -> {
                R.drawable.ic_flag_bd
            }
            "BGR" -> {
                R.drawable.ic_flag_bg
            }
            "BRA" -> {
                R.drawable.ic_flag_br
            }
            "CAN" -> {
                R.drawable.ic_flag_ca
            }
            "CHE" -> {
                R.drawable.ic_flag_ch
            }
            "CHN" -> {
                R.drawable.ic_flag_cn
            }
            "COL" -> {
                R.drawable.ic_flag_co
            }
            "CZE" -> {
                R.drawable.ic_flag_cz
            }
            "DEU" -> {
                R.drawable.ic_flag_de
            }
            "DNK" -> {
                R.drawable.ic_flag_dk
            }
            "DOM" -> {
                R.drawable.ic_flag_do
            }
            "EGY" -> {
                R.drawable.ic_flag_eg
            }
            "ESP" -> {
                R.drawable.ic_flag_es
            }
            "EST" -> {
                R.drawable.ic_flag_ee
            }
            "FIN" -> {
                R.drawable.ic_flag_fi
            }
            "FRA" -> {
                R.drawable.ic_flag_fr
            }
            "GRC" -> {
                R.drawable.ic_flag_gr
            }
            "HKG" -> {
                R.drawable.ic_flag_hk
            }
            "HUN" -> {
                R.drawable.ic_flag_hu
            }
            "IDN" -> {
                R.drawable.ic_flag_id
            }
            "IRL" -> {
                R.drawable.ic_flag_ie
            }
            "IRN" -> {
                R.drawable.ic_flag_ir
            }
            "IRQ" -> {
                R.drawable.ic_flag_iq
            }
            "ITA" -> {
                R.drawable.ic_flag_it
            }
            "JAM" -> {
                R.drawable.ic_flag_jm
            }
            "JOR" -> {
                R.drawable.ic_flag_jo
            }
            "JPN" -> {
                R.drawable.ic_flag_jp
            }
            "KAZ" -> {
                R.drawable.ic_flag_kz
            }
            "KEN" -> {
                R.drawable.ic_flag_ke
            }
            "KHM" -> {
                R.drawable.ic_flag_kh
            }
            "KOR" -> {
                R.drawable.ic_flag_kr
            }
            "LAO" -> {
                R.drawable.ic_flag_la
            }
            "LBN" -> {
                R.drawable.ic_flag_lb
            }
            "LBY" -> {
                R.drawable.ic_flag_ly
            }
            "LND" -> {
                R.drawable.ic_flag_in
            }
            "LTU" -> {
                R.drawable.ic_flag_lt
            }
            "LUX" -> {
                R.drawable.ic_flag_lu
            }
            "LVA" -> {
                R.drawable.ic_flag_lv
            }
            "MAC" -> {
                R.drawable.ic_flag_mo
            }
            "MAR" -> {
                R.drawable.ic_flag_ma
            }
            "MCO" -> {
                R.drawable.ic_flag_mc
            }
            "MDV" -> {
                R.drawable.ic_flag_mv
            }
            "MEX" -> {
                R.drawable.ic_flag_mx
            }
            "MMR" -> {
                R.drawable.ic_flag_mm
            }
            "MNE" -> {
                R.drawable.ic_flag_me
            }
            "MUS" -> {
                R.drawable.ic_flag_mu
            }
            "MYS" -> {
                R.drawable.ic_flag_my
            }
            "NER" -> {
                R.drawable.ic_flag_ne
            }
            "NLD" -> {
                R.drawable.ic_flag_nl
            }
            "NOR" -> {
                R.drawable.ic_flag_no
            }
            "NPL" -> {
                R.drawable.ic_flag_np
            }
            "PAK" -> {
                R.drawable.ic_flag_pk
            }
            "PAN" -> {
                R.drawable.ic_flag_pa
            }
            "PER" -> {
                R.drawable.ic_flag_pe
            }
            "PHL" -> {
                R.drawable.ic_flag_ph
            }
            "PRK" -> {
                R.drawable.ic_flag_kp
            }
            "PRT" -> {
                R.drawable.ic_flag_pt
            }
            "ROU" -> {
                R.drawable.ic_flag_ro
            }
            "RUS" -> {
                R.drawable.ic_flag_ru
            }
            "SAU" -> {
                R.drawable.ic_flag_sa
            }
            "SGP" -> {
                R.drawable.ic_flag_sg
            }
            "SLB" -> {
                R.drawable.ic_flag_sb
            }
            "SOM" -> {
                R.drawable.ic_flag_so
            }
            "SWE" -> {
                R.drawable.ic_flag_se
            }
            "THA" -> {
                R.drawable.ic_flag_th
            }
            "TUR" -> {
                R.drawable.ic_flag_tr
            }
            "TWN" -> {
                R.drawable.ic_flag_tw
            }
            "UKR" -> {
                R.drawable.ic_flag_ua
            }
            "USA" -> {
                R.drawable.ic_flag_us
            }
            "VEN" -> {
                R.drawable.ic_flag_ve
            }
            "VNM" -> {
                R.drawable.ic_flag_vn
            }
            "ZAF" -> {
                R.drawable.ic_flag_za
            }
            "中国" -> {
                // Chinese country names begin here, usually with both simplified and traditional
                // spellings as neighbouring branches that return the same drawable.
                R.drawable.ic_flag_cn
            }
            "中國" -> {
                R.drawable.ic_flag_cn
            }
            "伊朗" -> {
                R.drawable.ic_flag_ir
            }
            "丹麥" -> {
                R.drawable.ic_flag_dk
            }
            "丹麦" -> {
                R.drawable.ic_flag_dk
            }
            "印度" -> {
                R.drawable.ic_flag_in
            }
            "台湾" -> {
                R.drawable.ic_flag_tw
            }
            "南非" -> {
                R.drawable.ic_flag_za
            }
            "埃及" -> {
                R.drawable.ic_flag_eg
            }
            "希腊" -> {
                R.drawable.ic_flag_gr
            }
            "希臘" -> {
                R.drawable.ic_flag_gr
            }
            "巴西" -> {
                R.drawable.ic_flag_br
            }
            "德国" -> {
                R.drawable.ic_flag_de
            }
            "德國" -> {
                R.drawable.ic_flag_de
            }
            "挪威" -> {
                R.drawable.ic_flag_no
            }
            "捷克" -> {
                R.drawable.ic_flag_cz
            }
            "日本" -> {
                R.drawable.ic_flag_jp
            }
            "朝鮮" -> {
                R.drawable.ic_flag_kp
            }
            "朝鲜" -> {
                R.drawable.ic_flag_kp
            }
            "法国" -> {
                R.drawable.ic_flag_fr
            }
            "法國" -> {
                R.drawable.ic_flag_fr
            }
            "泰国" -> {
                R.drawable.ic_flag_th
            }
            "泰國" -> {
                R.drawable.ic_flag_th
            }
            "澳門" -> {
                R.drawable.ic_flag_mo
            }
            "澳门" -> {
                R.drawable.ic_flag_mo
            }
            "瑞典" -> {
                R.drawable.ic_flag_se
            }
            "瑞士" -> {
                R.drawable.ic_flag_ch
            }
            "秘魯" -> {
                R.drawable.ic_flag_pe
            }
            "秘鲁" -> {
                R.drawable.ic_flag_pe
            }
            "約旦" -> {
                R.drawable.ic_flag_jo
            }
            "緬甸" -> {
                R.drawable.ic_flag_mm
            }
            "约旦" -> {
                R.drawable.ic_flag_jo
            }
            "美国" -> {
                R.drawable.ic_flag_us
            }
            "美國" -> {
                R.drawable.ic_flag_us
            }
            "缅甸" -> {
                R.drawable.ic_flag_mm
            }
            "老挝" -> {
                R.drawable.ic_flag_la
            }
            "老撾" -> {
                R.drawable.ic_flag_la
            }
            "芬兰" -> {
                R.drawable.ic_flag_fi
            }
            "臺灣" -> {
                R.drawable.ic_flag_tw
            }
            "荷兰" -> {
                R.drawable.ic_flag_nl
            }
            "芬蘭" -> {
                R.drawable.ic_flag_fi
            }
            "荷蘭" -> {
                R.drawable.ic_flag_nl
            }
            "越南" -> {
                R.drawable.ic_flag_vn
            }
            "韓國" -> {
                R.drawable.ic_flag_kr
            }
            "韩国" -> {
                R.drawable.ic_flag_kr
            }
            "香港" -> {
                R.drawable.ic_flag_hk
            }
            "黑山" -> {
                R.drawable.ic_flag_me
            }
            "Iran" -> {
                R.drawable.ic_flag_ir
            }
            "Iraq" -> {
                R.drawable.ic_flag_iq
            }
            "Peru" -> {
                R.drawable.ic_flag_pe
            }
            "Vine" -> {
                R.drawable.ic_flag_vn
            }
            "乌克兰" -> {
                R.drawable.ic_flag_ua
            }
            "伊拉克" -> {
                R.drawable.ic_flag_iq
            }
            "俄罗斯" -> {
                R.drawable.ic_flag_ru
            }
            "俄羅斯" -> {
                R.drawable.ic_flag_ru
            }
            "利比亚" -> {
                R.drawable.ic_flag_ly
            }
            "利比亞" -> {
                R.drawable.ic_flag_ly
            }
            "加拿大" -> {
                R.drawable.ic_flag_ca
            }
            "匈牙利" -> {
                R.drawable.ic_flag_hu
            }
            "卢森堡" -> {
                R.drawable.ic_flag_lu
            }
            "土耳其" -> {
                R.drawable.ic_flag_tr
            }
            "奥地利" -> {
                R.drawable.ic_flag_at
            }
            "奧地利" -> {
                R.drawable.ic_flag_at
            }
            "墨西哥" -> {
                R.drawable.ic_flag_mx
            }
            "尼日尔" -> {
                R.drawable.ic_flag_ne
            }
            "尼日爾" -> {
                R.drawable.ic_flag_ne
            }
            "尼泊尔" -> {
                R.drawable.ic_flag_np
            }
            "尼泊爾" -> {
                R.drawable.ic_flag_np
            }
            "巴拿馬" -> {
                R.drawable.ic_flag_pa
            }
            "巴拿马" -> {
                R.drawable.ic_flag_pa
            }
            "意大利" -> {
                R.drawable.ic_flag_it
            }
            "愛爾蘭" -> {
                R.drawable.ic_flag_ie
            }
            "摩洛哥" -> {
                R.drawable.ic_flag_ma
            }
            "新加坡" -> {
                R.drawable.ic_flag_sg
            }
            "摩納哥" -> {
                R.drawable.ic_flag_mc
            }
            "摩纳哥" -> {
                R.drawable.ic_flag_mc
            }
            "柬埔寨" -> {
                R.drawable.ic_flag_kh
            }
            "比利时" -> {
                R.drawable.ic_flag_be
            }
            "比利時" -> {
                R.drawable.ic_flag_be
            }
            "烏克蘭" -> {
                R.drawable.ic_flag_ua
            }
            "牙买加" -> {
                R.drawable.ic_flag_jm
            }
            "爱尔兰" -> {
                R.drawable.ic_flag_ie
            }
            "牙買加" -> {
                R.drawable.ic_flag_jm
            }
            "盧森堡" -> {
                R.drawable.ic_flag_lu
            }
            "立陶宛" -> {
                R.drawable.ic_flag_lt
            }
            "索馬裏" -> {
                R.drawable.ic_flag_so
            }
            "索马里" -> {
                R.drawable.ic_flag_so
            }
            "肯尼亚" -> {
                R.drawable.ic_flag_ke
            }
            "肯尼亞" -> {
                R.drawable.ic_flag_ke
            }
            "菲律宾" -> {
                R.drawable.ic_flag_ph
            }
            "菲律賓" -> {
                R.drawable.ic_flag_ph
            }
            "葡萄牙" -> {
                R.drawable.ic_flag_pt
            }
            "西班牙" -> {
                R.drawable.ic_flag_es
            }
            "阿富汗" -> {
                R.drawable.ic_flag_af
            }
            "黎巴嫩" -> {
                R.drawable.ic_flag_lb
            }
            "China" -> {
                // A further run of English country names follows; they are matched exactly like
                // the earlier English entries.
                R.drawable.ic_flag_cn
            }
            "Egypt" -> {
                R.drawable.ic_flag_eg
            }
            "India" -> {
                R.drawable.ic_flag_in
            }
            "Italy" -> {
                R.drawable.ic_flag_it
            }
            "Japan" -> {
                R.drawable.ic_flag_jp
            }
            "Kenya" -> {
                R.drawable.ic_flag_ke
            }
            "Korea" -> {
                R.drawable.ic_flag_kr
            }
            "Macao" -> {
                R.drawable.ic_flag_mo
            }
            "Nepal" -> {
                R.drawable.ic_flag_np
            }
            "Niger" -> {
                R.drawable.ic_flag_ne
            }
            "Spain" -> {
                R.drawable.ic_flag_es
            }
            "Malaysia" -> {
                R.drawable.ic_flag_my
            }
            "Maldives" -> {
                R.drawable.ic_flag_mv
            }
            "Kazakhstan" -> {
                R.drawable.ic_flag_kz
            }
            "Estonia" -> {
                R.drawable.ic_flag_ee
            }
            "Montenegro" -> {
                R.drawable.ic_flag_me
            }
            "Czech Republic" -> {
                R.drawable.ic_flag_cz
            }
            "Singapore" -> {
                R.drawable.ic_flag_sg
            }
            "保加利亚" -> {
                R.drawable.ic_flag_bg
            }
            "保加利亞" -> {
                R.drawable.ic_flag_bg
            }
            "亚美尼亚" -> {
                R.drawable.ic_flag_am
            }
            "亞美尼亞" -> {
                R.drawable.ic_flag_am
            }
            "Saudi Arabia" -> {
                R.drawable.ic_flag_sa
            }
            "South Africa" -> {
                R.drawable.ic_flag_za
            }
            "哥伦比亚" -> {
                R.drawable.ic_flag_co
            }
            "哥倫比亞" -> {
                R.drawable.ic_flag_co
            }
            "委內瑞拉" -> {
                R.drawable.ic_flag_ve
            }
            "委内瑞拉" -> {
                R.drawable.ic_flag_ve
            }
            "多米尼加" -> {
                R.drawable.ic_flag_do
            }
            "Hong Kong" -> {
                // Multi-word labels keep their inner space; only getName strips spaces, and that
                // does not affect the label seen here.
                R.drawable.ic_flag_hk
            }
            "孟加拉国" -> {
                R.drawable.ic_flag_bd
            }
            "孟加拉國" -> {
                R.drawable.ic_flag_bd
            }
            "巴基斯坦" -> {
                R.drawable.ic_flag_pk
            }
            "Albania" -> {
                R.drawable.ic_flag_al
            }
            "香港(中国)" -> {
                // Qualified labels in both scripts are accepted, whether they come from
                // locationName's rewrite or directly from the configured pattern's capture.
                R.drawable.ic_flag_hk
            }
            "香港(中國)" -> {
                R.drawable.ic_flag_hk
            }
            "愛沙尼亞" -> {
                R.drawable.ic_flag_ee
            }
            "America" -> {
                R.drawable.ic_flag_us
            }
            "拉脫維亞" -> {
                R.drawable.ic_flag_lv
            }
            "拉脱维亚" -> {
                R.drawable.ic_flag_lv
            }
            "Portugal" -> {
                R.drawable.ic_flag_pt
            }
            "Finland" -> {
                R.drawable.ic_flag_fi
            }
            "沙特阿拉伯" -> {
                R.drawable.ic_flag_sa
            }
            "毛裏求斯" -> {
                R.drawable.ic_flag_mu
            }
            "毛里求斯" -> {
                R.drawable.ic_flag_mu
            }
            "澳大利亚" -> {
                R.drawable.ic_flag_au
            }
            "澳大利亞" -> {
                R.drawable.ic_flag_au
            }
            "爱沙尼亚" -> {
                R.drawable.ic_flag_ee
            }
            "Armenia" -> {
                R.drawable.ic_flag_am
            }
            "Venezuela" -> {
                R.drawable.ic_flag_ve
            }
            "罗马尼亚" -> {
                R.drawable.ic_flag_ro
            }
            "羅馬尼亞" -> {
                R.drawable.ic_flag_ro
            }
            "Austria" -> {
                R.drawable.ic_flag_at
            }
            "Pakistan" -> {
                R.drawable.ic_flag_pk
            }
            "Thailand" -> {
                R.drawable.ic_flag_th
            }
            "馬來西亞" -> {
                R.drawable.ic_flag_my
            }
            "馬爾代夫" -> {
                R.drawable.ic_flag_mv
            }
            "马尔代夫" -> {
                R.drawable.ic_flag_mv
            }
            "马来西亚" -> {
                R.drawable.ic_flag_my
            }
            "Ukraine" -> {
                R.drawable.ic_flag_ua
            }
            "Lithuania" -> {
                R.drawable.ic_flag_lt
            }
            "台湾(中国)" -> {
                // Pairs with "台湾" in locationName, which rewrites that capture to this exact
                // string before the lookup.
                R.drawable.ic_flag_tw
            }
            "Belgium" -> {
                R.drawable.ic_flag_be
            }
            "Indonesia" -> {
                R.drawable.ic_flag_id
            }
            "Germany" -> {
                R.drawable.ic_flag_de
            }
            "Lebanon" -> {
                R.drawable.ic_flag_lb
            }
            "阿尔巴尼亚" -> {
                R.drawable.ic_flag_al
            }
            "Brazil" -> {
                R.drawable.ic_flag_br
            }
            "Canada" -> {
                R.drawable.ic_flag_ca
            }
            "阿爾巴尼亞" -> {
                R.drawable.ic_flag_al
            }
            "France" -> {
                R.drawable.ic_flag_fr
            }
            "Greece" -> {
                R.drawable.ic_flag_gr
            }
            else -> {
                // Any non-null label not listed above, including the empty string returned when
                // the pattern fails, gets the generic logo drawable.
                R.drawable.ic_logo_new
            }
        }
    }
    // Reached only for a null label, meaning the pattern compiled but found no match. It returns
    // the same fallback as the else branch.
    return R.drawable.ic_logo_new
}
