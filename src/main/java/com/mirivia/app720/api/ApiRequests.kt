package com.mirivia.app720.api

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Request

/**
 * Requests to the establishments' server, relative to Fuel's base path.
 */
object ApiRequests
{
    /** Apps changed after [since] (seconds; 0 for all). */
    fun getAppsUpdate(since: String): Request = Fuel.get("apps", listOf("since" to since))

    /** An app's content changed after [since] (0 for all), in the first of [languages] it has. */
    fun getAppContent(appId: Long, since: Long, languages: List<String>): Request =
        Fuel.get("apps/$appId", listOf("since" to since.toString(), "languages" to languages.joinToString(",")))
}
