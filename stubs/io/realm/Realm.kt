// Stand-in for the Realm object database (io.realm), whose real library needs Android-only native
// code. An in-memory object store shared by every Realm instance of the process, with only the
// members that the project calls. Objects are keyed by their `id` field; committed transactions
// refresh the live results and deliver their change listeners on the main looper.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.ref.WeakReference

class Realm private constructor() {

    var isClosed = false
        private set

    private var inTransaction = false

    fun close() {
        isClosed = true
    }

    /** Writes of other threads are visible at once: the store is shared, so there is nothing to fetch. */
    fun refresh() {
        check(!isClosed) { "This Realm instance has already been closed" }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    fun beginTransaction() {
        check(!isClosed) { "This Realm instance has already been closed" }
        inTransaction = true
    }

    fun commitTransaction() {
        inTransaction = false
        notifyLiveResults()
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        // Unlike Realm Java, which cancels the transaction and rethrows when the block throws,
        // this stub commits in the finally block, so changes made before the failure stay and live
        // results are still reloaded.
        try {
            transaction.execute(this)
        } finally {
            commitTransaction()
        }
    }

    fun <E : RealmObject> createOrUpdateAllFromJson(clazz: Class<E>, json: String) {
        val array = JSONArray(json)
        for (i in 0 until array.length()) {
            createOrUpdateObjectFromJson(clazz, array.getJSONObject(i))
        }
    }

    fun <E : RealmObject> createOrUpdateObjectFromJson(clazz: Class<E>, json: String): E =
        createOrUpdateObjectFromJson(clazz, JSONObject(json))

    /** Sets only the keys that [json] holds, so local fields of a stored object survive an update. */
    fun <E : RealmObject> createOrUpdateObjectFromJson(clazz: Class<E>, json: JSONObject): E {
        checkInTransaction()
        synchronized(store) {
            val table = store.getOrPut(clazz) { LinkedHashMap() }
            val id = if (json.has("id")) json.getLong("id") else null
            @Suppress("UNCHECKED_CAST")
            val target = (id?.let { table[it] } ?: clazz.getDeclaredConstructor().newInstance()) as E
            for (key in json.keys()) {
                val field = findField(clazz, key) ?: continue
                field.set(target, fromJson(field, json.get(key)))
            }
            table[id ?: (table.size + 1L)] = target
            return target
        }
    }

    private fun fromJson(field: Field, value: Any): Any? {
        if (value == JSONObject.NULL) return null
        val type = field.type
        return when {
            type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (value as Number).toLong()
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
            type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> (value as Number).toFloat()
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value as Boolean
            type == String::class.java -> value.toString()
            type == RealmList::class.java -> {
                val element = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
                val array = value as JSONArray
                RealmList<Any>().also { list ->
                    for (i in 0 until array.length()) {
                        val item = array.get(i)
                        list.add(if (item is JSONObject) nested(element, item) else item)
                    }
                }
            }
            RealmObject::class.java.isAssignableFrom(type) -> nested(type, value as JSONObject)
            else -> value
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun nested(type: Class<*>, json: JSONObject): Any =
        createOrUpdateObjectFromJson(type as Class<RealmObject>, json)

    /** Stores [obj] under its id, replacing the object stored there. */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        checkInTransaction()
        synchronized(store) {
            val table = store.getOrPut(obj.javaClass) { LinkedHashMap() }
            val id = findField(obj.javaClass, "id")?.get(obj) ?: (table.size + 1L)
            // Unlike Realm Java, which returns a managed copy and leaves the argument as it was,
            // this stub stores and returns the given object itself and marks any other object it
            // replaces as deleted.
            table.put(id, obj)?.takeIf { it !== obj }?.deleted = true
            return obj
        }
    }

    fun deleteAll() {
        checkInTransaction()
        synchronized(store) {
            store.values.forEach { table -> table.values.forEach { it.deleted = true } }
            store.clear()
        }
    }

    internal fun checkInTransaction() {
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
    }

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    companion object {
        internal val store = HashMap<Class<*>, LinkedHashMap<Any, RealmObject>>()
        private val liveResults = mutableListOf<WeakReference<RealmResults<*>>>()

        @JvmStatic
        fun init(context: Context) {
            // A new process starts with an empty in-memory store.
            synchronized(store) {
                store.clear()
                liveResults.clear()
            }
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()

        internal fun remove(obj: RealmObject) {
            synchronized(store) {
                store[obj.javaClass]?.values?.removeAll { it === obj }
                obj.deleted = true
            }
        }

        internal fun rows(clazz: Class<*>): List<RealmObject> = synchronized(store) {
            store[clazz]?.values?.toList() ?: emptyList()
        }

        internal fun register(results: RealmResults<*>) {
            synchronized(store) {
                liveResults.removeAll { it.get() == null }
                liveResults.add(WeakReference(results))
            }
        }

        /** Re-runs every live query and calls its listeners on the main looper. */
        internal fun notifyLiveResults() {
            val all = synchronized(store) { liveResults.mapNotNull { it.get() } }
            Handler(Looper.getMainLooper()).post { all.forEach { it.reload() } }
        }

        internal fun findField(clazz: Class<*>, name: String): Field? {
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                try {
                    return c.getDeclaredField(name).also { it.isAccessible = true }
                } catch (e: NoSuchFieldException) {
                    c = c.superclass
                }
            }
            return null
        }
    }
}
