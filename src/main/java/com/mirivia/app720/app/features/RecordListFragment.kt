package com.mirivia.app720.app.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.listing.TitledItem

/**
 * A screen that lists records of the open app in Android's own rows; a click opens one. Its title is
 * the label of the drawer or menu item that opens it.
 */
abstract class RecordListFragment<T> : Fragment(), TitledItem
{
    protected val appActivity get() = requireActivity() as AppActivity

    // The rows as last shown; clicks index this list, so it and the adapter must be set together.
    private var rows: List<T> = emptyList()

    abstract val titleRes: Int

    abstract fun rows(): List<T>

    abstract fun label(row: T): String

    open fun onRowClick(row: T) {}

    override fun title(): String = getString(titleRes)

    override fun showTitle(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            // position indexes rows, which showRows sets along with the adapter.
            setOnItemClickListener { _, _, position, _ -> onRowClick(rows[position]) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        showRows()
    }

    // Call again to reload after the data changed; before the view exists it only reads the rows.
    protected fun showRows()
    {
        // The order of rows() is the shown order.
        rows = rows()
        (view as? ListView)?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows.map { label(it) })
    }
}
