/*
 * Shows the open app's plain sheets as pages that advance by themselves, each with a titled tab.
 * The adapter is kept so its scrolling can be stopped with the view.
 */
package com.mirivia.app720.app.features.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.model.SheetAbout
import com.google.android.material.tabs.TabLayout
import com.mirivia.app720.ViewIds
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.pager.AutoScrollAdapter
import com.mirivia.app720.util.ViewPagerCustomDuration
import com.mirivia.museesculture.R

/**
 * The open app's home: its plain sheets as pages that advance by themselves, with a tab each.
 */
class HomeFragment : Fragment()
{
    private var adapter: AutoScrollAdapter<SheetAbout>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as AppActivity
        val viewPager = view.findViewById<ViewPagerCustomDuration>(ViewIds.viewPager)
        val tabLayout = view.findViewById<TabLayout>(ViewIds.tabLayout)
        // toList turns the query results into a plain list for the adapter.
        val sheets = activity.appDetailsDao.sheetDao.ofKindQuery(SheetAbout.KIND_PLAIN).findAll().toList()

        // The pager gets its adapter before setupWithViewPager, so the tabs are built from that
        // adapter; the items are set last.
        adapter = AutoScrollAdapter(activity, ::showPage, R.layout.home_page, viewPager = viewPager).also {
            viewPager.adapter = it
            tabLayout.setupWithViewPager(viewPager)
            it.setItems(sheets, true)
        }
        // Tab titles are set after the tabs exist. getTabAt gives null for an index without a tab,
        // and that sheet is skipped.
        sheets.forEachIndexed { index, sheet -> tabLayout.getTabAt(index)?.text = sheet.title }
    }

    /**
     * Binds a page's title and text views; the index is not used.
     */
    private fun showPage(page: View, sheet: SheetAbout, index: Int)
    {
        page.findViewById<TextView>(R.id.textViewPageTitle).text = sheet.title
        page.findViewById<TextView>(R.id.textViewPageText).text = sheet.text
    }

    override fun onDestroyView()
    {
        // Stops the automatic advancing before the view is destroyed, so the old pager is no
        // longer driven.
        adapter?.stopAutoScroll()
        super.onDestroyView()
    }

    companion object
    {
        const val TAG = "HomeFragment"
    }
}
