package com.mirivia.app720.app.features

import androidx.lifecycle.LifecycleObserver

/**
 * The user account's actions of the drawer.
 */
interface UserLifecycle : LifecycleObserver
{
    // Each matches one drawer entry; UserApp360Lifecycle backs them with AccountService.
    fun openUser()
    fun askAccountInfo()
    fun showUserInfo()
    fun deleteAccount()
    fun openOrdersHistory()
}
