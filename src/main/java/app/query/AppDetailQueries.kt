package app.query

import app.model.AppDetailRecord
import io.realm.Realm
import io.realm.RealmQuery

/**
 * Named, reusable Realm query helpers for [AppDetailRecord].
 */

/** Base detail query (all rows). */
fun Realm.queryAppDetails(): RealmQuery<AppDetailRecord> = where(AppDetailRecord::class.java)

/** Rows with the given appId. */
fun Realm.queryByAppId(appId: Long): RealmQuery<AppDetailRecord> =
    where(AppDetailRecord::class.java).equalTo("appId", appId)

/** Rows whose appId differs from [appId]. */
fun Realm.queryDistinctByAppId(appId: Long): RealmQuery<AppDetailRecord> =
    where(AppDetailRecord::class.java).notEqualTo("appId", appId)
