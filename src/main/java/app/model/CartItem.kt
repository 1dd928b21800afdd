package app.model

import io.realm.RealmObject

/**
 * Realm model of a cart line: a shop item and its quantity. The id is the item's id.
 */
open class CartItem(
    var id: Long = 0,
    var title: String = "",
    var price: Double = 0.0,
    var quantity: Int = 0
) : RealmObject()
