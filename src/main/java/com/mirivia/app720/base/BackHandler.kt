package com.mirivia.app720.base

/**
 * A screen that may consume the back press itself.
 */
interface BackHandler
{
    /** True when the back press was consumed. */
    fun handleBackPressed(): Boolean
}
