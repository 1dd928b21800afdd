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
}
