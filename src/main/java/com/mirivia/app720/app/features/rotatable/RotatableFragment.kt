package com.mirivia.app720.app.features.rotatable

/**
 * A screen that may stay in landscape.
 */
interface RotatableFragment
