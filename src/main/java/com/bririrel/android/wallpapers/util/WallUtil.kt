/*
 * Encodes a file name for use in URLs, returning null for null and the input unchanged if encoding
 * throws.
 */
package com.bririrel.android.wallpapers.util

import java.net.URLDecoder
import java.net.URLEncoder

class WallUtil {

    fun urlEncode(filename: String?): String? {
        return if (filename != null) try {
            var s = URLEncoder.encode(filename.replace(" ", "_"), "utf-8")
            s = URLDecoder.decode(s, "utf-8")
            // The second pass escapes each % again and then restores tildes, so "a b~.jpg" becomes
            // "a_b%7E.jpg", then "a_b%257E.jpg", and ends as "a_b~.jpg".
            URLEncoder.encode(s, "utf-8").replace("%", "%25").replace("%257E", "~")
        } catch (e: Exception) {
            filename
        } else null
    }
}
