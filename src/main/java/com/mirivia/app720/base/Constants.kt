package com.mirivia.app720.base

/**
 * Keys and request codes shared by the screens.
 */
object Constants
{
    const val EXTRA_LINK_TYPE = "link_type"
    const val EXTRA_LINK_ID = "link_id"
    // Kept apart from LOCATION_PERMISSION_REQUEST (100), so the two results never mix.
    const val QR_CODE_PERMISSION_REQUEST = 200
}
