// Stand-in for io.realm.RealmQuery (see Realm.kt). Conditions chain with AND, or() separates
// alternatives (AND binds tighter), beginGroup()/endGroup() nest; the fields are read by reflection.
package io.realm

import android.os.Handler
import android.os.Looper

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {

    /** A group is a list of alternatives, each a list of conditions that must all hold. */
    private class Group {
        val alternatives = mutableListOf(mutableListOf<(RealmObject) -> Boolean>())
        fun matches(row: RealmObject) = alternatives.any { all -> all.all { it(row) } }
    }

    private val groups = ArrayDeque<Group>().apply { addLast(Group()) }
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    /**
     * Field names are checked only here, as rows are read, so a wrong name passes unnoticed on an
     * empty table; Realm Java throws IllegalArgumentException when the condition is added.
     */
    private fun value(row: RealmObject, field: String): Any? =
        (Realm.findField(row.javaClass, field) ?: throw IllegalArgumentException("Invalid field name: '$field'")).get(row)

    private fun add(condition: (RealmObject) -> Boolean): RealmQuery<E> {
        groups.last().alternatives.last().add(condition)
        return this
    }

    private fun same(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) {
            if (a is Double || a is Float || b is Double || b is Float) a.toDouble() == b.toDouble() else a.toLong() == b.toLong()
        } else a == b

    fun equalTo(field: String, value: Any?): RealmQuery<E> = add { same(value(it, field), value) }

    fun equalTo(field: String, value: String, case: Case): RealmQuery<E> =
        add { (value(it, field) as String?)?.equals(value, case == Case.INSENSITIVE) == true }

    fun notEqualTo(field: String, value: Any?): RealmQuery<E> = add { !same(value(it, field), value) }

    fun greaterThan(field: String, value: Long): RealmQuery<E> =
        add { (value(it, field) as Number?)?.let { v -> v.toLong() > value } == true }

    fun contains(field: String, value: String, case: Case): RealmQuery<E> =
        add { (value(it, field) as String?)?.contains(value, case == Case.INSENSITIVE) == true }

    /** `?` matches one character and `*` any run of characters; the rest matches literally. */
    fun like(field: String, value: String, case: Case): RealmQuery<E> {
        val pattern = value.split("*").joinToString(".*") { part ->
            part.split("?").joinToString(".") { Regex.escape(it) }
        }
        val regex = if (case == Case.INSENSITIVE) Regex(pattern, RegexOption.IGNORE_CASE) else Regex(pattern)
        return add { (value(it, field) as String?)?.let { v -> regex.matches(v) } == true }
    }

    fun or(): RealmQuery<E> {
        groups.last().alternatives.add(mutableListOf())
        return this
    }

    fun beginGroup(): RealmQuery<E> {
        groups.addLast(Group())
        return this
    }

    fun endGroup(): RealmQuery<E> {
        val group = groups.removeLast()
        return add { group.matches(it) }
    }

    fun sort(field: String): RealmQuery<E> = sort(field, Sort.ASCENDING)

    fun sort(field: String, order: Sort): RealmQuery<E> {
        sortField = field
        sortOrder = order
        return this
    }

    @Suppress("UNCHECKED_CAST")
    internal fun evaluate(): List<E> {
        check(groups.size == 1) { "Missing endGroup()" }
        val rows = Realm.rows(clazz).filter { groups.first().matches(it) } as List<E>
        val field = sortField ?: return rows
        val comparator = Comparator<E> { a, b -> compareValues(value(a, field) as Comparable<Any>?, value(b, field) as Comparable<Any>?) }
        return rows.sortedWith(if (sortOrder == Sort.DESCENDING) comparator.reversed() else comparator)
    }

    fun findAll(): RealmResults<E> = RealmResults(this, evaluate())

    /** Empty until the query has run on the main looper, which then calls the listeners. */
    fun findAllAsync(): RealmResults<E> = RealmResults(this, emptyList<E>()).also { results ->
        Handler(Looper.getMainLooper()).post { results.reload() }
    }

    fun findFirst(): E? = evaluate().firstOrNull()

    fun count(): Long = evaluate().size.toLong()
}
