package app.model

import io.realm.RealmObject

/**
 * Realm model of an item of the downloaded app's shop.
 */
open class Item(
    var id: Long = 0,
    var title: String = "",
    var text: String = "",
    var price: Double = 0.0
) : RealmObject()
