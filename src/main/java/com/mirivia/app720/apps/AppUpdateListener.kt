/*
 * Callback contract that receives each change of an app update's state.
 */
package com.mirivia.app720.apps

import com.mirivia.app720.AppUpdateState

interface AppUpdateListener
{
    fun onAppUpdateStateChanged(appUpdateState: AppUpdateState)
}
