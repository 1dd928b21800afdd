// Stand-in for io.realm.Case (see Realm.kt).
package io.realm

enum class Case { SENSITIVE, INSENSITIVE }
