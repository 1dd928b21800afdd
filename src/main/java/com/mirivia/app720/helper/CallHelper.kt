/*
 * Opens the dialer with a number filled in; ACTION_DIAL leaves placing the call to the user.
 */
package com.mirivia.app720.helper

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Phone calls through the dialer.
 */
object CallHelper
{
    fun call(context: Context, phoneNumber: String)
    {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
    }
}
