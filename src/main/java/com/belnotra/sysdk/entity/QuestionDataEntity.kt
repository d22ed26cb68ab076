/*
 * Question and answer pair of plain strings.
 */
package com.belnotra.sysdk.entity

data class QuestionDataEntity(val question: String, val answer: String)
