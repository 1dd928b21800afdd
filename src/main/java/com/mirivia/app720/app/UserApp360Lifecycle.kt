/*
 * Backs the drawer's account actions with dialogs built on AccountService. Each dialog reads the
 * account's e-mail when it is built, and a null e-mail is shown as signed out.
 */
package com.mirivia.app720.app

import android.text.InputType
import account.AccountService
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.app.features.UserLifecycle
import com.mirivia.museesculture.R

/**
 * The user account's actions, through the sign-in service.
 */
class UserApp360Lifecycle(private val activity: AppActivity) : UserLifecycle
{
    // One AccountService is made per lifecycle object, with the activity as its context.
    private val account = AccountService(activity)

    /** Shows the signed-in user, or asks for an e-mail address to sign in with. */
    override fun openUser()
    {
        // A signed-in user sees their address. Only a signed-out user is asked for an e-mail, and
        // it is trimmed before signIn.
        if (account.email != null) {
            showUserInfo()
            return
        }
        MaterialDialog.Builder(activity)
            .title(R.string.user)
            .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            .input(activity.getString(R.string.user_email), "") { _, input -> account.signIn(input.toString().trim()) }
            .negativeText(android.R.string.cancel)
            .show()
    }

    override fun askAccountInfo()
    {
        val email = account.email
        // Signed-out users get the signed-out message instead of the sent-to address.
        MaterialDialog.Builder(activity)
            .title(R.string.account_info)
            .content(if (email != null) activity.getString(R.string.account_info_sent, email) else activity.getString(R.string.user_signed_out))
            .positiveText(android.R.string.ok)
            .show()
    }

    override fun showUserInfo()
    {
        MaterialDialog.Builder(activity)
            .title(R.string.user)
            .content(account.email ?: activity.getString(R.string.user_signed_out))
            .positiveText(android.R.string.ok)
            .show()
    }

    override fun deleteAccount()
    {
        // Deletion runs only from the positive button; cancel just closes the dialog.
        MaterialDialog.Builder(activity)
            .title(R.string.delete_account)
            .content(R.string.delete_account_confirm)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .onPositive { _, _ -> account.deleteAccount() }
            .show()
    }

    // Delegates to the navigator, which puts the orders list on the back stack.
    override fun openOrdersHistory() = AppNavigator.openOrdersHistory(activity)
}
