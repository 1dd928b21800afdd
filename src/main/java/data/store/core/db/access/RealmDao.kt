package data.store.core.db.access

import io.realm.Realm

/**
 * Access to the object store through one Realm instance.
 */
open class RealmDao(val realm: Realm)
