package app.query

import app.model.AppRecord
import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort

/**
 * Named, reusable Realm query helpers for [AppRecord].
 */

/** Base apps query (all rows). */
fun Realm.queryApps(): RealmQuery<AppRecord> = where(AppRecord::class.java)

/** Single row by id. */
fun Realm.queryAppById(id: Long): RealmQuery<AppRecord> = where(AppRecord::class.java).equalTo("id", id)

/** History rows: historyTime > 0. */
private fun RealmQuery<AppRecord>.filterHistory(): RealmQuery<AppRecord> = greaterThan("historyTime", 0L)

/** History sort, newest first. */
private fun RealmQuery<AppRecord>.sortByHistoryDesc(): RealmQuery<AppRecord> =
    sort("historyTime", Sort.DESCENDING)

/** All rows currently flagged active. */
private fun RealmQuery<AppRecord>.filterActive(): RealmQuery<AppRecord> = equalTo("active", true)

/** Rows whose codeOnly flag equals [codeOnly]. */
private fun RealmQuery<AppRecord>.filterCodeOnly(codeOnly: Boolean): RealmQuery<AppRecord> =
    equalTo("codeOnly", codeOnly)

/** Active rows from the history, newest first. */
fun Realm.queryHistory(): RealmQuery<AppRecord> =
    queryApps().filterActive().filterHistory().sortByHistoryDesc()

/** Active rows that are not code-only. */
fun Realm.queryListedApps(): RealmQuery<AppRecord> =
    queryApps().filterActive().filterCodeOnly(false)

/**
 * Case-insensitive search over active rows, sorted by "sticky". Rows that are not
 * code-only match on name, city, keywords or zipcode; with [includeCode] they also
 * match on code, and code-only rows match on code alone.
 */
fun Realm.searchApps(searchText: String, includeCode: Boolean): RealmQuery<AppRecord> =
    if (includeCode) {
        // Code matching uses like(), not contains(), so the search text is matched against the
        // whole code with Realm's ? and * wildcards. A plain string only hits an exact code,
        // ignoring case, while name, city, keywords and zipcode match on any substring.
        queryApps()
            .filterActive()
            .beginGroup()
                .beginGroup()
                    .equalTo("codeOnly", false)
                    .beginGroup()
                        .contains("nameSearch", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("citySearch", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("keywordsSearch", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("zipcode", searchText, Case.INSENSITIVE)
                        .or()
                        .like("code", searchText, Case.INSENSITIVE)
                    .endGroup()
                .endGroup()
                .or()
                .beginGroup()
                    .equalTo("codeOnly", true)
                    .like("code", searchText, Case.INSENSITIVE)
                .endGroup()
            .endGroup()
            .sort("sticky")
    } else {
        // Without includeCode, code-only rows never appear, even when the search text equals their
        // code. Listed rows here match the same four substring fields as the first branch, minus
        // the code test.
        queryApps()
            .filterActive()
            .equalTo("codeOnly", false)
            .beginGroup()
                .contains("nameSearch", searchText, Case.INSENSITIVE)
                .or()
                .contains("citySearch", searchText, Case.INSENSITIVE)
                .or()
                .contains("keywordsSearch", searchText, Case.INSENSITIVE)
                .or()
                .contains("zipcode", searchText, Case.INSENSITIVE)
            .endGroup()
            .sort("sticky")
    }
