package com.mirivia.app720.app.listing

/**
 * Implemented by anything whose content can be reloaded on demand, and shared.
 */
interface Refreshable
{
    fun refresh()

    fun share()
}
