/*
 * Pair of game start and end times, both kept as strings.
 */
package com.belnotra.sysdk.entity

data class DurationLimit(val game_start: String, val game_end: String)
