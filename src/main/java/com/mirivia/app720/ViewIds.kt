package com.mirivia.app720

import com.mirivia.museesculture.R

/**
 * Ids of the views of activity_app and of the home screen.
 */
object ViewIds
{
    // Aliases of R.id values; HomeFragment finds its pager and tabs through them.
    val drawerLayout = R.id.drawerLayout
    val toolbar = R.id.toolbar
    val toolbarTitle = R.id.toolbarTitle
    val searchViewToolbarSearch = R.id.searchViewToolbarSearch
    val floatingAudioView = R.id.floatingAudioView
    val navigationView = R.id.navigationView
    val viewPager = R.id.viewPager
    val tabLayout = R.id.tabLayout
}
