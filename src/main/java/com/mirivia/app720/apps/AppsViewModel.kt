/*
 * View model exposing the install history and a searchable app list as LiveData. Each is fed by an
 * asynchronous Realm query whose change listener pushes the results on every update. Construction
 * starts the history query and an empty search, which lists the listed apps.
 */
package com.mirivia.app720.apps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mirivia.app720.ViewState
import data.store.core.db.access.RealmDao
import app.model.AppRecord
import app.query.queryHistory
import app.query.queryListedApps
import app.query.searchApps
import io.realm.RealmResults

class AppsViewModel(val dao: RealmDao) : ViewModel()
{
    private val searchResultsData = MutableLiveData<ViewState<List<AppRecord>>>()

    /**
     * Results of the query
     */
    val searchResults: LiveData<ViewState<List<AppRecord>>>
        get() = searchResultsData

    private val historyResults = MutableLiveData<List<AppRecord>>()

    /**
     * Apps from the history
     */
    val history: LiveData<List<AppRecord>>
        get() = historyResults

    /**
     * Held in fields so the Realm results, and their listeners, stay alive for the view model's
     * lifetime.
     */
    private val historyRealmResults: RealmResults<AppRecord>
    private var searchRealmResults: RealmResults<AppRecord>? = null

    init {
        historyRealmResults = dao.realm.queryHistory().findAllAsync()
        historyRealmResults.addChangeListener { apps -> this.onHistoryChanged(apps) }


        search("", true)
    }

    private fun onHistoryChanged(apps: RealmResults<AppRecord>) {
        historyResults.value = apps
    }

    private fun onSearchChanged(apps: RealmResults<AppRecord>)
    {
        searchResultsData.value = ViewState.Fetched(apps)
    }

    override fun onCleared()
    {
        // Listeners are removed so Realm stops calling into a cleared view model.
        historyRealmResults.removeAllChangeListeners()
        searchRealmResults?.removeAllChangeListeners()
        super.onCleared()
    }

    fun search(query: String?, submit: Boolean)
    {
        // Dropping the previous listener keeps an older query from overwriting the new results.
        searchRealmResults?.removeAllChangeListeners()

        if(query != null)
        {
            // notify that the results are pending
            searchResultsData.value = ViewState.Loading(false, "")

            // A blank or whitespace-only query, e.g. "  ", shows the listed apps instead of
            // searching; any other text goes to searchApps with the submit flag.
            val results: RealmResults<AppRecord> =
                if(query.trim().isNotEmpty())
                    dao.realm.searchApps(query, submit).findAllAsync()
                else
                    dao.realm.queryListedApps().findAllAsync()


            results.addChangeListener { apps -> onSearchChanged(apps) }

            searchRealmResults = results
        }
        else
        {
            // A null query clears the results without running a query.
            searchResultsData.value = ViewState.Fetched(listOf())
        }
    }
}
