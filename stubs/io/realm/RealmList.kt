// Stand-in for io.realm.RealmList (see Realm.kt): a plain list held by a stored object.
package io.realm

class RealmList<E>() : ArrayList<E>() {
    constructor(vararg items: E) : this() {
        addAll(items)
    }
}
