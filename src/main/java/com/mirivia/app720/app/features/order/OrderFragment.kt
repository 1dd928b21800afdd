/*
 * Shows one order, found by its id argument, as a padded text: date, summary and total, separated
 * by blank lines.
 */
package com.mirivia.app720.app.features.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mirivia.app720.app.AppActivity
import java.util.Locale

/**
 * An order: its date, its lines and its total.
 */
class OrderFragment : Fragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val activity = requireActivity() as AppActivity
        // An unknown id finds nothing, and the text stays empty.
        val order = activity.appDetailsDao.orderDao.byIdQuery(requireArguments().getString(ARG_ID)!!).findFirst()
        return TextView(activity).apply {
            setPadding(48, 48, 48, 48)
            text = order?.let { activity.dateFormatLong.format(it.date) + "\n\n" + it.summary + "\n\n" + formatTotal(it.total) } ?: ""
        }
    }

    companion object
    {
        private const val ARG_ID = "id"

        fun newInstance(id: String) = OrderFragment().apply { arguments = Bundle().apply { putString(ARG_ID, id) } }

        // Always uses French number format and a euro sign: a total of 12.5 becomes "12,50 €".
        fun formatTotal(total: Double) = String.format(Locale.FRANCE, "%.2f €", total)
    }
}
