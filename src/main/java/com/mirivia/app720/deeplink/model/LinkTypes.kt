package com.mirivia.app720.deeplink.model

/**
 * Types of the links that open a screen of the app.
 */
object LinkTypes
{
    // Compared as plain strings, so any other value matches none of these.
    const val NONE = "none"
    const val SHEET = "sheet"
    const val PAGE = "page"
    const val ITEM = "item"
    const val ORDER = "order"
    const val SURVEY = "survey"
}
