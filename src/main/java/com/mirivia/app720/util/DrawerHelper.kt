package com.mirivia.app720.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Helpers for the screens' navigation chrome.
 */
object DrawerHelper
{
    fun hideKeyboard(activity: Activity)
    {
        // Falls back to the window's root view when nothing has focus, because hiding the keyboard
        // needs a window token.
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** An opened drawer takes the place of the keyboard. */
    fun onDrawerOpened(activity: Activity)
    {
        hideKeyboard(activity)
    }
}
