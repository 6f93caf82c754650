/*
 * Holds a fixed table from resource URLs to one shared value, plus the directory name and base
 * URL, all three of which MiniPlayerSDK.setup hands to WebResAgent.init in the main process only.
 */
package com.netease.cloudmusic.minisdk

object CdnUrlMapping {

    /**
     * Each host appears twice, once with http and once with https, and all ten keys map to the
     * same value; the portal keys end without the suffix that the four res hosts carry.
     */
    private val CDN_URL_MAP =
        mapOf(
            "http://res1.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "https://res1.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "http://res2.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "https://res2.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "http://res3.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "https://res3.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "http://res4.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "https://res4.example/64d1ad0e3b20a33655e3244e_64d1ad0e3b20a33655e32450_0" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "http://portal.example/64d1ad0e3b20a33655e3244e" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0",
            "https://portal.example/64d1ad0e3b20a33655e3244e" to "64d1ad0e63937917c73125c7_64d1ad0e63937917c73125c8_0"
        )

    /**
     * WEB_RES_DIR and BASE_URL become the second and third WebResConfig arguments, after the
     * sailfish folder under filesDir.
     */
    const val WEB_RES_DIR = "unisdk"
    const val BASE_URL = "https://portal.example/"

    /**
     * Returns the same read-only Map on every call, so callers cannot add entries through it.
     */
    fun getCdnUrlMap(): Map<String, String> {
        return CDN_URL_MAP
    }

}
