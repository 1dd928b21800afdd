/*
 * Loads the URL from its arguments in a WebView, with JavaScript on or off as newInstance asked,
 * and gives the toolbar the title it was given, which it always asks to show.
 */
package com.mirivia.app720.app.features.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.mirivia.app720.app.listing.TitledItem

/**
 * A web page, its title in the toolbar.
 */
class WebViewFragment : Fragment(), TitledItem
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = requireArguments().getBoolean(ARG_JAVASCRIPT)
            // The URL argument is required; without it, creating the view throws.
            loadUrl(requireArguments().getString(ARG_URL)!!)
        }

    override fun title(): String = requireArguments().getString(ARG_TITLE) ?: ""

    override fun showTitle(): Boolean = true

    companion object
    {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"
        private const val ARG_JAVASCRIPT = "javascript"

        // Stores all three values in the arguments, which the fragment manager keeps when it
        // recreates the fragment.
        fun newInstance(url: String, title: String, javascript: Boolean) =
            WebViewFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url); putString(ARG_TITLE, title); putBoolean(ARG_JAVASCRIPT, javascript) } }
    }
}
