/*
 * Shows the text of one sheet, looked up by the id in its arguments, and shares its title and text
 * through a chooser. The sheet is read again from the Realm on each access, so refresh, title and
 * share all see its current state. A missing sheet leaves the text empty and makes showTitle
 * false.
 */
package com.mirivia.app720.app.features.sheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.model.SheetAbout
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.listing.Refreshable
import com.mirivia.app720.app.listing.TitledItem

/**
 * A sheet of the open app: its title in the toolbar, its text here. Shareable; popped once the
 * sheet is gone.
 */
class SheetFragment : Fragment(), TitledItem, Refreshable
{
    private val appActivity get() = requireActivity() as AppActivity

    // Requires the id argument that newInstance stores; null when no sheet has that id.
    private val sheet: SheetAbout?
        get() = appActivity.appDetailsDao.sheetDao.findById(requireArguments().getString(ARG_ID)!!)

    private var textView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply {
            // Kept for refresh, which skips the update while the view is not created.
            addView(TextView(context).apply { setPadding(48, 48, 48, 48) }.also { textView = it })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    override fun onResume()
    {
        super.onResume()
        // after the activity's menu update for this screen, which hides the share item
        requireView().post { appActivity.getMenuItemShare()?.isVisible = true }
    }

    override fun refresh()
    {
        textView?.text = sheet?.text ?: ""
    }

    override fun share()
    {
        val sheet = sheet ?: return
        // The shared text is the title, a blank line, then the body.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, sheet.title)
            .putExtra(Intent.EXTRA_TEXT, sheet.title + "\n\n" + sheet.text), sheet.title))
    }

    // The title passed to newInstance wins; without it the sheet's own title is used, and an empty
    // string when neither exists.
    override fun title(): String = requireArguments().getString(ARG_TITLE) ?: sheet?.title ?: ""

    override fun showTitle(): Boolean = sheet != null

    companion object
    {
        private const val ARG_ID = "id"
        private const val ARG_TITLE = "title"

        fun newInstance(id: String, title: String?) = SheetFragment().apply { arguments = Bundle().apply { putString(ARG_ID, id); putString(ARG_TITLE, title) } }
    }
}
