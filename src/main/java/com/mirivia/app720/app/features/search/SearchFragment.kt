/*
 * Lists the sheets of the open app's Realm whose title contains the search text, ignoring case,
 * and opens the tapped one through AppNavigator. Each query from SearchableFragment replaces
 * results and rebuilds the adapter from their titles, so a tapped position indexes the list that
 * is shown.
 */
package com.mirivia.app720.app.features.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.model.SheetAbout
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.AppNavigator
import com.mirivia.app720.app.features.searchable.SearchableFragment
import io.realm.Case

/**
 * The open app's sheets whose title holds the toolbar's search text; a result opens its sheet.
 */
class SearchFragment : SearchableFragment()
{
    /**
     * Kept so that a tap at position n reads the nth of the titles the adapter shows.
     */
    private var results: List<SheetAbout> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            setOnItemClickListener { _, _, position, _ ->
                AppNavigator.openSheet(requireActivity() as AppActivity, results[position].id.toString(), null)
            }
        }

    override fun search(query: String)
    {
        val realm = (requireActivity() as AppActivity).appDetailsDao.realm
        // A blank query, such as three spaces, clears the list; otherwise the text is trimmed
        // before it is matched.
        results = if (query.isBlank()) emptyList() else realm.where(SheetAbout::class.java).contains("title", query.trim(), Case.INSENSITIVE).findAll()
        (view as ListView).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, results.map { it.title })
    }
}
