package app.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Realm model of an app entry. The `*Search` fields hold the text that the
 * app search queries match against.
 */
open class AppRecord(
    var id: Long = 0,
    var name: String = "",
    var nameSort: String = "",
    var keywords: String = "",
    var active: Boolean = false,
    var city: String = "",
    var languages: RealmList<String> = RealmList(),
    var latitude: Double? = null,
    var longitude: Double? = null,
    var pinned: Boolean = false,
    var phoneNumber: String = "",
    var countryShort: String = "",
    var countryLong: String = "",
    var code: String = "",
    var codeOnly: Boolean = false,
    var disabled: Boolean = false,
    var appColor: String = "",
    var zipcode: String = "",
    var urlLogo: String = "",
    var urlImage: String = "",
    var imageName: String = "",

    var historyTime: Long = 0,

    var nameSearch: String = "",

    var citySearch: String = "",

    var keywordsSearch: String = "",

    var sticky: Boolean = false
) : RealmObject()
