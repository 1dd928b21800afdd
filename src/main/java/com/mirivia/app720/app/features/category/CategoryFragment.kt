/*
 * Lists the sheets of the kind given in the arguments; a click opens a sheet by id.
 */
package com.mirivia.app720.app.features.category

import android.os.Bundle
import app.model.SheetAbout
import com.mirivia.app720.app.AppNavigator
import com.mirivia.app720.app.features.RecordListFragment
import com.mirivia.museesculture.R

/**
 * The sheets of one kind (about, games); a click opens the sheet.
 */
class CategoryFragment : RecordListFragment<SheetAbout>()
{
    /**
     * Only KIND_GAME gets the game results title. Any other kind, about included, shows the info
     * title.
     */
    override val titleRes get() = if (requireArguments().getString(ARG_KIND) == SheetAbout.KIND_GAME) R.string.game_results else R.string.info_app

    /**
     * The kind argument is required: newInstance always sets it, and !! throws if it is missing.
     */
    override fun rows(): List<SheetAbout> =
        appActivity.appDetailsDao.sheetDao.ofKindQuery(requireArguments().getString(ARG_KIND)!!).findAll()

    override fun label(row: SheetAbout) = row.title

    /**
     * The sheet screen gets a null title.
     */
    override fun onRowClick(row: SheetAbout) = AppNavigator.openSheet(appActivity, row.id.toString(), null)

    companion object
    {
        private const val ARG_KIND = "kind"

        fun newInstance(kind: String) = CategoryFragment().apply { arguments = Bundle().apply { putString(ARG_KIND, kind) } }
    }
}
