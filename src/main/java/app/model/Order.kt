package app.model

import io.realm.RealmObject

/**
 * Realm model of a paid order: its date (ms), its total and the cart lines it was made of, as text.
 */
open class Order(
    var id: Long = 0,
    var date: Long = 0,
    var total: Double = 0.0,
    var summary: String = ""
) : RealmObject()
