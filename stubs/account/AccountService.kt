// Stand-in for the sign-in service of the user account, which is not rebuilt here: a plain local
// account (an e-mail address) kept in SharedPreferences on this device.
package account

import android.content.Context

class AccountService(context: Context) {
    private val preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /** The signed-in user's e-mail address, or null. */
    val email: String?
        get() = preferences.getString("email", null)

    fun signIn(email: String) = preferences.edit().putString("email", email).apply()

    fun deleteAccount() = preferences.edit().remove("email").apply()
}
