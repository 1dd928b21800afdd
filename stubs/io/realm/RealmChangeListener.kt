// Stand-ins for Realm's change listener types (see Realm.kt).
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}

fun interface OrderedRealmCollectionChangeListener<T> {
    fun onChange(t: T, changeSet: OrderedCollectionChangeSet)
}

/** What changed; no caller reads it. */
class OrderedCollectionChangeSet
