package app.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Realm model of the downloaded app's content settings. Only one app's content is kept at a time.
 */
open class AppDetailRecord(
    var id: Long = 0,
    var appId: Long = 0,
    var appName: String = "",
    var phoneNumber: String = "",
    var primaryColor: String = "",
    var themeType: Int = THEME_DARK,
    var isSearchEnabled: Boolean = false,
    var isCallEnabled: Boolean = false,
    var isQrCodeEnabled: Boolean = false,
    var isCartEnabled: Boolean = false,
    var isSurveyEnabled: Boolean = false,
    var isDashboardHome: Boolean = false,
    var itemCount: Long = 0,
    var lastUpdateTime: Long = 0,
    var audioUrl: String = "",
    var latitude: Double? = null,
    var longitude: Double? = null,
    var languages: RealmList<String> = RealmList(),
    /** The language the content was last downloaded in; its updates ask for it first. */
    var language: String? = null
) : RealmObject() {
    /**
     * Values of themeType. A record that sets none is dark, as themeType defaults to THEME_DARK.
     */
    companion object {
        const val THEME_DARK = 0
        const val THEME_LIGHT = 1
    }
}
