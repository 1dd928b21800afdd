/*
 * Lets a fragment receive the toolbar's search text: while the fragment is resumed, its search
 * method gets every change and every submit of the activity's search view.
 */
package com.mirivia.app720.app.features.searchable

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.mirivia.app720.ViewIds

/**
 * A screen searched with the toolbar's search view, which AppActivity shows while it is open.
 */
abstract class SearchableFragment : Fragment()
{
    abstract fun search(query: String)

    override fun onResume()
    {
        super.onResume()
        // Set here and cleared in onPause, so only the resumed screen gets queries; returning true
        // tells the view that the event is handled.
        requireActivity().findViewById<SearchView>(ViewIds.searchViewToolbarSearch).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                search(query)
                return true
            }
        })
    }

    override fun onPause()
    {
        requireActivity().findViewById<SearchView>(ViewIds.searchViewToolbarSearch).setOnQueryTextListener(null)
        super.onPause()
    }
}
