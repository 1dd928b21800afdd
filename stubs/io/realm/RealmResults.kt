// Stand-in for io.realm.RealmResults (see Realm.kt): the rows of a query, run again after each
// committed transaction while the results are in use.
package io.realm

class RealmResults<E : RealmObject> internal constructor(
    private val query: RealmQuery<E>,
    private var rows: List<E>
) : AbstractList<E>() {

    private val listeners = mutableListOf<OrderedRealmCollectionChangeListener<RealmResults<E>>>()

    init {
        Realm.register(this)
    }

    override val size: Int
        get() = rows.size

    override fun get(index: Int): E = rows[index]

    internal fun reload() {
        rows = query.evaluate()
        listeners.toList().forEach { it.onChange(this, OrderedCollectionChangeSet()) }
    }

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.add { results, _ -> listener.onChange(results) }
    }

    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) {
        listeners.add(listener)
    }

    /**
     * This stub does not check for a write transaction, unlike Realm Java, which throws outside
     * one.
     */
    fun deleteAllFromRealm(): Boolean {
        rows.forEach { Realm.remove(it) }
        val deleted = rows.isNotEmpty()
        rows = emptyList()
        return deleted
    }

    fun removeAllChangeListeners() {
        listeners.clear()
    }
}
