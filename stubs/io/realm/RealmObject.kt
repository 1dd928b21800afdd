// Stand-in for io.realm.RealmObject (see Realm.kt): the base class of the stored model classes.
package io.realm

abstract class RealmObject {
    @Transient
    internal var deleted = false

    /** False once the object has been deleted from the store. */
    val isValid: Boolean
        get() = !deleted

    fun deleteFromRealm() = Realm.remove(this)
}
