/*
 * Logging detail levels: NONE logs nothing, BASIC logs the request and response lines, HEADERS
 * adds request headers, and BODY adds the response body as well.
 */
package com.belnotra.sysdk.http.log

enum class Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
