/*
 * Runs searchApps over the sample apps of the stub server's apps.json, which are imported by id
 * before each test, and compares the ids found in result order. With includeCode true, a code
 * matches only as a whole and regardless of case, with ? and * as wildcards, so the prefix priv
 * finds nothing. With false, the same code queries find nothing, while text such as fermé or 7500
 * is still matched.
 */
package com.mirivia.app720.apps

import app.model.AppRecord
import app.query.searchApps
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppQueriesTest {
    private val realm = Realm.getDefaultInstance()

    @Before
    fun importSampleApps() {
        realm.executeTransaction {
            it.createOrUpdateAllFromJson(AppRecord::class.java, File("stubs/server/data/apps.json").readText())
        }
    }

    private fun ids(text: String, includeCode: Boolean) = realm.searchApps(text, includeCode).findAll().map { it.id }

    @Test
    fun codeSearchMatchesWholeCodesWithWildcardsAndFindsCodeOnlyApps() {
        assertEquals(listOf(6L), ids("priv42", true))
        assertEquals(listOf(6L), ids("PRIV4?", true))
        assertEquals(listOf(1L, 2L, 5L, 7L), ids("*69", true))
        assertEquals(listOf<Long>(), ids("priv", true))
    }

    @Test
    fun plainSearchMatchesTextFieldsOfActiveListedAppsOnly() {
        assertEquals(listOf<Long>(), ids("priv42", false))
        assertEquals(listOf<Long>(), ids("*69", false))
        assertEquals(listOf(7L), ids("fermé", false))
        assertEquals(listOf(3L, 4L), ids("7500", false))
    }
}
