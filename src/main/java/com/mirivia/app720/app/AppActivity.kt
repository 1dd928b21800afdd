/*
 * Hosts the app's single fragment container inside a drawer layout with a toolbar, and keeps the
 * toolbar, the action menu and the drawer menu in step with whichever fragment is current.
 * onCreate builds the views and lifecycle observers, then hands the launch intent to handleIntent,
 * which routes audio commands, payment returns and deep links. openDeepLink opens a sheet, item,
 * order or survey and keeps links it could not resolve in pendingLink until
 * onAppUpdateStateChanged reports a finished update. onStart attaches Realm change listeners that
 * drive the cart badge and drawer item visibility, and onStop removes them. Every back-stack
 * change runs onBackStackChanged and then updateMenuVisibility, and app preferences are read
 * through getAppPreferencesOrThrow, which caches a valid record.
 */
package com.mirivia.app720.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.museesculture.BuildConfig
import app.query.queryAppDetails
import timber.log.Timber

/**
 * Listens to its own fragment back stack to restyle the toolbar and to its navigation drawer for
 * item clicks; both listeners are registered in onCreate.
 */
class AppActivity : com.mirivia.app720.base.BaseActivity(),
    androidx.fragment.app.FragmentManager.OnBackStackChangedListener,
    com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer menu items assigned in onCreate; the Realm change listeners set their visibility
     * without null checks, so they rely on onCreate having run before onStart attaches those
     * listeners.
     */
    lateinit var menuEstablishment: android.view.MenuItem
    lateinit var menuItemInfoApp: android.view.MenuItem
    lateinit var menuItemDrawerWidgetSurvey: android.view.MenuItem
    lateinit var menuItemLang: android.view.MenuItem
    lateinit var menuItemGameResults: android.view.MenuItem
    /**
     * Declared but never assigned in this class; only audioPlayerViewModel is set in onCreate.
     */
    lateinit var mainAppViewModel: com.mirivia.app720.app.features.main.MainAppViewModel
    lateinit var audioPlayerViewModel: com.mirivia.app720.app.features.audio.AudioPlayerViewModel

    /**
     * Standard drawer toggle that also notifies DrawerHelper each time the drawer finishes
     * opening; the casts throw ClassCastException unless the views passed are a DrawerLayout and a
     * Toolbar.
     */
    inner class DrawerToggle(activity: AppActivity, drawerLayout: View, toolbar: View) :
        androidx.appcompat.app.ActionBarDrawerToggle(activity, drawerLayout as androidx.drawerlayout.widget.DrawerLayout, toolbar as androidx.appcompat.widget.Toolbar, com.mirivia.museesculture.R.string.navigation_drawer_open, com.mirivia.museesculture.R.string.navigation_drawer_close) {

        override fun onDrawerOpened(drawerView: android.view.View) {
            super.onDrawerOpened(drawerView)
            com.mirivia.app720.util.DrawerHelper.onDrawerOpened(this@AppActivity)
        }
    }

    /**
     * Assigned in onCreate; onBackStackChanged switches it between the drawer indicator and the up
     * arrow.
     */
    lateinit var actionBarDrawerToggle: androidx.appcompat.app.ActionBarDrawerToggle
    /**
     * Cached preference record, null until setAppPreferences or the first getAppPreferencesOrThrow
     * call; a cached record that is no longer valid is replaced by a fresh query.
     */
    private var appPreferences: app.model.AppDetailRecord? = null
    /**
     * Action bar items, null until onCreateOptionsMenu runs, which is why every access to them is
     * null-safe.
     */
    private var menuItemSearch: android.view.MenuItem? = null
    private var menuItemCart: android.view.MenuItem? = null
    private var menuItemQrCode: android.view.MenuItem? = null
    private var menuItemShare: android.view.MenuItem? = null
    private var menuItemCall: android.view.MenuItem? = null
    /**
     * Dismissed in onStop when set.
     */
    private var exitDialog: MaterialDialog? = null
    /**
     * Type and id of a deep link that openDeepLink could not open while savePending was true; it
     * is retried once after SUCCESS_UPDATE and then cleared.
     */
    private var pendingLink: Pair<String, String?>? = null
    /**
     * Last deep link that was opened successfully; saved in onSaveInstanceState so onCreate can
     * tell whether the launch intent's link was already handled before recreation.
     */
    private var linkType: String? = null
    private var linkId: String? = null

    private var userLifecycle: com.mirivia.app720.app.features.UserLifecycle? = null
    private var appUpdateLifecycle: App360UpdateLifecycle? = null

    /**
     * Realm results kept as fields so their change listeners stay attached; each observe method
     * removes the previous listeners before replacing the results.
     */
    private var surveyQuestions: io.realm.RealmResults<app.model.SurveyQuestion>? = null
    private var sheetsAbout: io.realm.RealmResults<app.model.SheetAbout>? = null
    private var cartItems: io.realm.RealmResults<app.model.CartItem>? = null
    private var games: io.realm.RealmResults<app.model.SheetAbout>? = null

    fun getMenuItemShare(): android.view.MenuItem? {
        return menuItemShare
    }

    fun getPendingLink(): Pair<String, String?>? {
        return pendingLink
    }

    /**
     * False when the container is empty or holds a different fragment.
     */
    fun isCurrentFragment(fragment: androidx.fragment.app.Fragment):Boolean {
        return fragment == supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
    }

    /**
     * Set as the toolbar navigation click while the back stack is not empty, so the up arrow
     * follows the same drawer, fragment and orientation rules as the system back key.
     */
    private fun onNavigationBackClick(activity: AppActivity, view: android.view.View) {
        activity.onBackPressed()
    }

    /**
     * The cart item uses a custom action view, so its clicks arrive here instead of through
     * onOptionsItemSelected.
     */
    private fun onCartClick(activity: AppActivity, view: android.view.View) {
        com.mirivia.app720.app.AppNavigator.openCart(activity)
    }

    /**
     * Order matters: the layout must be set before any findViewById, the audio view model must
     * exist before the floating view is bound, and the back-stack listener is registered before
     * the first fragment is added.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // This local record, not the cached field, supplies the initial toolbar title; later code
        // reads preferences through getAppPreferencesOrThrow.
        val appPreferences = appDetailsDao.preferenceDao.current()
        audioPlayerViewModel = androidx.lifecycle.ViewModelProvider(this).get(com.mirivia.app720.app.features.audio.AudioPlayerViewModel::class.java)

        setContentView(com.mirivia.museesculture.R.layout.activity_app)


        setSupportActionBar(findViewById(com.mirivia.app720.ViewIds.toolbar))
        // Throws if no action bar was set on the line above.
        val actionBar = supportActionBar!!

        actionBar.setDisplayShowTitleEnabled(false)
        findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).text = appPreferences.appName

        // The floating audio view is set up, then bound to the player state and to send for its
        // own commands; the observer below also pushes every new state into update.
        findViewById<com.mirivia.app720.app.features.audio.FloatingAudioView>(com.mirivia.app720.ViewIds.floatingAudioView).setup(this)
        findViewById<com.mirivia.app720.app.features.audio.FloatingAudioView>(com.mirivia.app720.ViewIds.floatingAudioView).bind(audioPlayerViewModel.state, audioPlayerViewModel::send)
        audioPlayerViewModel.state.observe(this, androidx.lifecycle.Observer { onAudioStateChanged(it) })

        // Initialised here so the geofence checks in onStart can read isRegistrationPending.
        geofenceStore.initialize()

        supportFragmentManager.addOnBackStackChangedListener(this)
        // HomeFragment is added only when the container is empty, so after recreation the restored
        // fragment is kept instead of a second home being stacked on it.
        if (supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().replace(com.mirivia.museesculture.R.id.fragment_container, com.mirivia.app720.app.features.home.HomeFragment(), com.mirivia.app720.app.features.home.HomeFragment.TAG).commit()
        }

        // Throws IllegalStateException when no preference record exists; the primary colour fills
        // both the toolbar and the drawer header.
        val statusBarColor = com.mirivia.app720.util.ColorUtils.getPrimaryColor(getAppPreferencesOrThrow())

        findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar).setBackgroundColor(statusBarColor)
        findViewById<com.google.android.material.navigation.NavigationView>(com.mirivia.app720.ViewIds.navigationView).setNavigationItemSelectedListener(this)
        findViewById<com.google.android.material.navigation.NavigationView>(com.mirivia.app720.ViewIds.navigationView).getHeaderView(0).setBackgroundColor(statusBarColor)

        findViewById<com.google.android.material.navigation.NavigationView>(com.mirivia.app720.ViewIds.navigationView).menu.let { menu ->
            menu.findItem(com.mirivia.museesculture.R.id.menu_change_establishment).apply {
                isVisible = true
                // Tints the drawable currently shown by the icon; the colour literal is applied as
                // is.
                icon.current.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(android.graphics.Color.parseColor("#3DC000"), androidx.core.graphics.BlendModeCompat.SRC_ATOP))
            }
            // The share-app drawer item appears only when BuildConfig.QRCODE holds non-blank text.
            menu.findItem(com.mirivia.museesculture.R.id.share_app).isVisible = BuildConfig.QRCODE.isNotBlank()
            menuEstablishment = menu.findItem(com.mirivia.museesculture.R.id.menu_establishment)
            menuItemInfoApp = menu.findItem(com.mirivia.museesculture.R.id.info_app)
            menuItemDrawerWidgetSurvey = menu.findItem(com.mirivia.museesculture.R.id.menu_survey).apply {
                icon.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(android.graphics.Color.parseColor("#FF9F00"), androidx.core.graphics.BlendModeCompat.SRC_ATOP))
            }
            menuItemLang = menu.findItem(com.mirivia.museesculture.R.id.menu_lang)
            menuItemGameResults = menu.findItem(com.mirivia.museesculture.R.id.menu_game_results).apply {
                // mutate() gives this icon its own drawable state, so the tint does not reach
                // other drawables loaded from the same resource.
                icon.mutate().setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(androidx.core.content.ContextCompat.getColor(this@AppActivity, com.mirivia.museesculture.R.color.game_pink), androidx.core.graphics.BlendModeCompat.SRC_ATOP))
            }
        }

        // Created only after setContentView, since it needs the drawer layout and the toolbar.
        actionBarDrawerToggle = DrawerToggle(this, findViewById(com.mirivia.app720.ViewIds.drawerLayout), findViewById(com.mirivia.app720.ViewIds.toolbar))

        findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).addDrawerListener(actionBarDrawerToggle)

        // Root state: drawer indicator on and up arrow off; onBackStackChanged swaps these as soon
        // as fragments are pushed.
        supportActionBar!!.setHomeButtonEnabled(true)
        actionBarDrawerToggle.isDrawerIndicatorEnabled = true
        actionBarDrawerToggle.syncState()

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        // Observers receive this activity's lifecycle events; the references are kept so drawer
        // actions and update callbacks can reach the user and update lifecycles.
        lifecycle.addObserver(UserApp360Lifecycle(this).also { userLifecycle = it })
        lifecycle.addObserver(App360UpdateLifecycle(this).also { appUpdateLifecycle = it })
        lifecycle.addObserver(CronLifecycle(this))

        val geofenceViewModelFactory = com.mirivia.app720.app.GeofenceViewModelFactory(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java, this)
        // ViewModelProvider keeps one instance per activity, so the later lookups in
        // onRequestPermissionsResult and onStart get this same view model.
        val geofenceViewModel = androidx.lifecycle.ViewModelProvider(this@AppActivity, geofenceViewModelFactory).get(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java)

        // Both values are null on a fresh launch, since savedInstanceState is null then.
        linkType = savedInstanceState?.getString(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE)
        linkId = savedInstanceState?.getString(com.mirivia.app720.base.Constants.EXTRA_LINK_ID)
        val currentLinkType = intent?.getStringExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE)
        val currentLinkId = intent?.getStringExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_ID)
        // The link was already opened before the activity was recreated
        if (currentLinkType != null && currentLinkType == linkType && currentLinkId == linkId) {
            intent?.removeExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE)
            intent?.removeExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_ID)
        }

        // Runs on every creation, including recreation; only the removed extras keep the same link
        // from opening twice.
        intent?.let {
            handleIntent(it)
        }

        // Only API 29 and above need the separate background location permission; when a rationale
        // is due a dialog comes first, otherwise the system prompt is shown directly, and either
        // way the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !com.mirivia.app720.util.DensityUtils.hasBackgroundLocationPermission(this)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                MaterialDialog.Builder(this).title(getString(com.mirivia.museesculture.R.string.ask_permission_for_background_location_title)).content(getString(com.mirivia.museesculture.R.string.ask_permission_for_background_location_content))
                    .positiveText(android.R.string.ok).negativeText(android.R.string.cancel).onPositive { dialog, which ->
                        requestBackgroundLocation(dialog, which)
                    }.show()
            else {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), BACKGROUND_LOCATION_REQUEST)
            }
        }
    }

    /**
     * Called by the LiveData observer registered in onCreate for each new player state.
     */
    private fun onAudioStateChanged(state: com.mirivia.app720.app.features.audio.AudioEvent.State) {
        findViewById<com.mirivia.app720.app.features.audio.FloatingAudioView>(com.mirivia.app720.ViewIds.floatingAudioView).update(state)
    }

    /**
     * The intent action is compared with the simple class name of the audio commands, so an intent
     * whose action is "Play" sends a Play command; only when neither audio action matches are the
     * data URI and the link extras examined.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.action == com.mirivia.app720.app.features.audio.AudioEvent.Command.Play::class.simpleName) {
            audioPlayerViewModel.send(com.mirivia.app720.app.features.audio.AudioEvent.Command.Play())
        } else if (intent.action == com.mirivia.app720.app.features.audio.AudioEvent.Command.Stop::class.simpleName) {
            audioPlayerViewModel.send(com.mirivia.app720.app.features.audio.AudioEvent.Command.Stop())
        } else {
            val data = intent.data
            if (data != null) {
                // Payment return: status "paid" runs the success handler, while any other status,
                // or none, shows a generic error dialog. Example: status=paid succeeds,
                // status=cancelled shows the error.
                if (data.host == "payment") {
                    if (data.getQueryParameter("status") =="paid") {
                        com.mirivia.app720.helper.PaymentHelper.handlePaymentSuccess(this)
                    } else {
                        MaterialDialog.Builder(this).content(getString(com.mirivia.museesculture.R.string.error)).iconRes(com.mirivia.museesculture.R.drawable.ic_error_outline_black_24dp).positiveText(android.R.string.ok).show()
                    }
                }
            }
            // A null type, an empty type or LinkTypes.NONE opens nothing; any other type goes to
            // openDeepLink with savePending true, so a link that cannot be resolved yet is kept.
            val type = intent.getStringExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE)
            if (type != null) {
                if (type.isNotEmpty() && type != com.mirivia.app720.deeplink.model.LinkTypes.NONE) {
                    openDeepLink(type, intent.getStringExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_ID), true)
                }
            }
        }
    }

    /**
     * Wired only to the rationale dialog's positive button; it checks again that the permission is
     * still missing before prompting.
     */
    private fun requestBackgroundLocation(dialog: MaterialDialog, which: DialogAction) {
        if (!com.mirivia.app720.util.DensityUtils.hasBackgroundLocationPermission(this)) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), BACKGROUND_LOCATION_REQUEST)
        }
    }

    /**
     * Each branch needs a non-empty result whose first entry is granted, so a prompt the user
     * cancels (empty results) does nothing. Both location codes start geofencing, the QR code
     * opens the scanner, and super runs afterwards for every code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == com.mirivia.app720.base.Constants.QR_CODE_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                AppNavigator.openQrCodeScanner(this)
        } else if (requestCode == BACKGROUND_LOCATION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                val geofenceViewModelFactory = com.mirivia.app720.app.GeofenceViewModelFactory(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java, this)
                val geofenceViewModel = androidx.lifecycle.ViewModelProvider(this@AppActivity, geofenceViewModelFactory).get(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java)
                geofenceViewModel.startGeofencing()
            }
        } else if (requestCode == com.mirivia.app720.base.BaseActivity.LOCATION_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                val geofenceViewModelFactory = com.mirivia.app720.app.GeofenceViewModelFactory(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java, this)
                val geofenceViewModel = androidx.lifecycle.ViewModelProvider(this@AppActivity, geofenceViewModelFactory).get(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java)
                geofenceViewModel.startGeofencing()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Stores the last opened link, possibly null, for the recreation check in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE, linkType)
        outState.putString(com.mirivia.app720.base.Constants.EXTRA_LINK_ID, linkId)
    }

    /**
     * Only config changes the activity handles itself arrive here; the toolbar is hidden in
     * landscape and shown again otherwise.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar)?.visibility = android.view.View.GONE
        } else {
            findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar)?.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Returns true for every item, known or not, so selections are always reported as consumed.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        when(item.itemId) {
            com.mirivia.museesculture.R.id.action_search -> {
                val fragment = supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
                // The flag tells the navigator whether the search screen is already showing.
                AppNavigator.openSearch(this, fragment is com.mirivia.app720.app.features.search.SearchFragment)
            }
            com.mirivia.museesculture.R.id.action_qrcode -> AppNavigator.openQrCodeScanner(this)
            com.mirivia.museesculture.R.id.action_share -> {
                val fragment = supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
                // Share does nothing unless the current fragment implements Refreshable.
                if (fragment is com.mirivia.app720.app.listing.Refreshable) {
                    fragment.share()
                }
            }
            com.mirivia.museesculture.R.id.action_call -> {
                // The phone number comes from the preference record, which throws if none is
                // available.
                com.mirivia.app720.helper.CallHelper.call(this, getAppPreferencesOrThrow().phoneNumber)
            }
            com.mirivia.museesculture.R.id.action_cart -> AppNavigator.openCart(this)
        }

        return true
    }

    /**
     * Game results, legal notice and change establishment close the drawer themselves before
     * navigating; the other actions leave it as it is. Every item returns true.
     */
    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean {
        when(item.itemId) {
            com.mirivia.museesculture.R.id.info_app -> AppNavigator.openInfoApp(this)
            com.mirivia.museesculture.R.id.menu_survey -> AppNavigator.openSurvey(this)
            com.mirivia.museesculture.R.id.menu_lang -> AppNavigator.openLanguageSelection(this)
            com.mirivia.museesculture.R.id.menu_game_results -> {
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                AppNavigator.openGameResults(this)
            }
            // User actions are skipped silently when no user lifecycle is set.
            com.mirivia.museesculture.R.id.menu_user -> userLifecycle?.openUser()
            com.mirivia.museesculture.R.id.menu_ask_account_info -> userLifecycle?.askAccountInfo()
            com.mirivia.museesculture.R.id.show_user_info -> userLifecycle?.showUserInfo()
            com.mirivia.museesculture.R.id.menu_delete_my_account -> userLifecycle?.deleteAccount()
            com.mirivia.museesculture.R.id.menu_orders_history -> userLifecycle?.openOrdersHistory()
            com.mirivia.museesculture.R.id.report_bug -> AppNavigator.reportBug(this)
            com.mirivia.museesculture.R.id.share_app -> AppNavigator.shareApp(this)
            com.mirivia.museesculture.R.id.mentions_legals -> {
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                val title = getString(com.mirivia.museesculture.R.string.legal_notice)
                AppNavigator.openWebView(this, "http://www.company.example/informations-legales/", title, false, false)
            }
            // Selecting this item throws an uncaught RuntimeException.
            com.mirivia.museesculture.R.id.perform_crash -> throw RuntimeException("Test Crash")
            // Opens the establishment list with a slide transition and finishes this activity, so
            // back does not return here.
            com.mirivia.museesculture.R.id.menu_change_establishment -> {
                findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                startActivity(android.content.Intent(this, com.mirivia.app720.apps.AppsActivity::class.java))
                overridePendingTransition(com.mirivia.museesculture.R.anim.fragment_slide_right_enter, com.mirivia.museesculture.R.anim.fragment_slide_right_exit)
                finish()
            }
        }
        return true
    }

    /**
     * Also called from onStart to restore toolbar state; finishes with updateMenuVisibility, which
     * applies the per-fragment menu rules after the root defaults set here.
     */
    override fun onBackStackChanged() {
        val appPreferences = getAppPreferencesOrThrow()
        if (supportFragmentManager.backStackEntryCount > 0) {

            supportActionBar?.setHomeButtonEnabled(false)
            actionBarDrawerToggle.isDrawerIndicatorEnabled = false
            // The up arrow is hidden only when the current fragment is a DashboardFragment, the
            // dashboard is the home and no main dashboard record exists. Example: one back-stack
            // entry, a dashboard showing, isDashboardHome true and an empty query leaves no arrow.
            supportActionBar?.setDisplayHomeAsUpEnabled(!(supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container) is com.mirivia.app720.app.features.dashboard.DashboardFragment && appPreferences.isDashboardHome && appDetailsDao.dashboardDao.mainDashboardQuery().findFirst() == null))
            actionBarDrawerToggle.syncState()
            // Set again on each change, so the arrow keeps routing to onBackPressed.
            actionBarDrawerToggle.setToolbarNavigationClickListener { onNavigationBackClick(this, it) }
        } else {

            supportActionBar?.setHomeButtonEnabled(true)
            actionBarDrawerToggle.isDrawerIndicatorEnabled = true
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            actionBarDrawerToggle.syncState()

            // The bold span covers the whole title, from 0 to its length.
            findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).text = SpannableStringBuilder(appPreferences.appName).also {
                it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // Root defaults taken from the preferences; updateMenuVisibility below may change them
            // for the current fragment.
            menuItemCart?.isVisible = appPreferences.isCartEnabled
            menuItemCall?.isVisible = appPreferences.isCallEnabled
            menuItemSearch?.isVisible = appPreferences.isSearchEnabled
            menuItemQrCode?.isVisible = appPreferences.isQrCodeEnabled
        }

        // Runs after syncState so the tint lands on the icon now shown: primary colour in the
        // light theme, white otherwise.
        findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar).navigationIcon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(if (appPreferences.themeType == app.model.AppDetailRecord.THEME_LIGHT) com.mirivia.app720.util.ColorUtils.getPrimaryColor(appPreferences) else android.graphics.Color.WHITE, androidx.core.graphics.BlendModeCompat.SRC_ATOP))

        updateMenuVisibility()
    }

    /**
     * Priority: an open drawer is closed first; at the root, a home pager that is not on its first
     * page returns to tab 0, otherwise an exit dialog is shown; with a back stack, the current
     * fragment decides.
     */
    override fun onBackPressed() {
        if (findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            val firstFragment = supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
            // A missing pager counts as -1, i.e. not past the first page, so the exit dialog is
            // shown.
            if (firstFragment != null && firstFragment is com.mirivia.app720.app.features.home.HomeFragment && (firstFragment.view?.findViewById<com.mirivia.app720.util.ViewPagerCustomDuration>(com.mirivia.app720.ViewIds.viewPager)?.currentItem ?: -1) > 0) {
                firstFragment.view?.findViewById<com.google.android.material.tabs.TabLayout>(com.mirivia.app720.ViewIds.tabLayout)?.run { getTabAt(0)?.select() }
            } else {
                // The "papyrus" flavor offers only exit or cancel; other flavors also offer a way
                // back to the establishment list.
                if (BuildConfig.FLAVOR == "papyrus") {
                        MaterialDialog.Builder(this).title(resources.getString(com.mirivia.museesculture.R.string.dialog_quit_app_content)).content(resources.getString(com.mirivia.museesculture.R.string.dialog_quit_app_title)).positiveText(resources.getString(com.mirivia.museesculture.R.string.exit)).onPositive { _, _ ->
                            finish()
                        }.negativeText(resources.getString(android.R.string.cancel)).cancelable(true).show()
                } else {
                    // The positive button opens the establishment list with a slide and finishes;
                    // the negative button just finishes; neutral cancels.
                    MaterialDialog.Builder(this).title(resources.getString(com.mirivia.museesculture.R.string.flavor_name)).content(getString(com.mirivia.museesculture.R.string.flavor_platform_back_apps, resources.getString(com.mirivia.museesculture.R.string.flavor_name))).positiveText(resources.getString(com.mirivia.museesculture.R.string.back)).onPositive { _, _ ->
                        @Suppress("DEPRECATION")
                        startActivity(android.content.Intent(this, com.mirivia.app720.apps.AppsActivity::class.java))
                        @Suppress("DEPRECATION")
                        overridePendingTransition(com.mirivia.museesculture.R.anim.fragment_slide_right_enter, com.mirivia.museesculture.R.anim.fragment_slide_right_exit)
                        finish()
                    }.negativeText(resources.getString(com.mirivia.museesculture.R.string.exit)).neutralText(resources.getString(android.R.string.cancel)).onNegative { _, _ -> finish() }.cancelable(true).show()
                }
            }

        } else {
            val fragment = supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
            // ShopFragment is popped directly, without asking it to handle the back press.
            if (fragment is com.mirivia.app720.app.features.shop.ShopFragment) {
                supportFragmentManager.popBackStackImmediate()
            }
            else
                if (fragment is com.mirivia.app720.base.BackHandler && fragment.handleBackPressed()) {
                // the fragment consumed the back press
            } else {
                // Portrait is forced before popping so the previous screen does not appear in a
                // rotated orientation it does not support.
                if (requestedOrientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    /**
     * Runs after onCreate; updateMenuVisibility and applyStatusBarTheme are called at the end
     * because they need the items assigned here.
     */
    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(com.mirivia.museesculture.R.menu.actions, menu)
        menuItemSearch = menu.findItem(com.mirivia.museesculture.R.id.action_search)

        menu.findItem(com.mirivia.museesculture.R.id.action_cart).run {
            // A custom badge layout replaces the plain cart icon; its clicks therefore need the
            // listener set below.
            actionView = android.view.LayoutInflater.from(this@AppActivity).inflate(com.mirivia.museesculture.R.layout.tab_number, null)
            actionView!!.findViewById<android.widget.ImageView>(com.mirivia.museesculture.R.id.background_tab).run {
                // mutate() keeps the later tint from reaching other users of the cart drawable.
                setImageDrawable(ContextCompat.getDrawable(this@AppActivity, com.mirivia.museesculture.R.drawable.tab_cart)!!.mutate())
            }
            actionView!!.setOnClickListener { onCartClick(this@AppActivity, it) }
            actionView?.findViewById<android.widget.TextView>(com.mirivia.museesculture.R.id.notif_count)?.let {
                // Initial badge is the sum of quantities; example: two lines of quantity 1 and 3
                // show 4, and a null result set shows 0. Later updates come from observeCartItems.
                com.mirivia.app720.ext.BadgeUtils.setBadgeCount(it, cartItems?.fold(0) { acc, cartItem -> acc + cartItem.quantity } ?: 0)
            }
            menuItemCart = this
        }

        menuItemQrCode = menu.findItem(com.mirivia.museesculture.R.id.action_qrcode)
        menuItemShare = menu.findItem(com.mirivia.museesculture.R.id.action_share)

        menuItemCall = menu.findItem(com.mirivia.museesculture.R.id.action_call)

        updateMenuVisibility()

        // The preference record is read again here; it throws if none exists.
        applyStatusBarTheme(getAppPreferencesOrThrow())
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A null intent is ignored; otherwise it is routed through handleIntent exactly like the
     * launch intent.
     */
    override fun onNewIntent(intent: android.content.Intent?) {
        if (intent == null) return
        super.onNewIntent(intent)
        appDetailsDao.preferenceDao.current()
        handleIntent(intent)
    }

    /**
     * Listeners are attached on every start because onStop removes them, and onBackStackChanged
     * refreshes the toolbar for the fragment being shown.
     */
    override fun onStart() {
        super.onStart()

        observeCartItems()
        observeSheetsAbout()
        observeSurveyQuestions()
        observeGames()
        onBackStackChanged()

        // On API 29 and above: with background permission and a pending registration, geofencing
        // starts; without the permission the registration is marked pending, so a later start
        // after the grant picks it up. Lower API levels skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (com.mirivia.app720.util.DensityUtils.hasBackgroundLocationPermission(this)) {
                if (geofenceStore.isRegistrationPending) {
                    val geofenceViewModelFactory = com.mirivia.app720.app.GeofenceViewModelFactory(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java, this)
                    val geofenceViewModel = androidx.lifecycle.ViewModelProvider(this@AppActivity, geofenceViewModelFactory).get(com.mirivia.app720.app.features.geofence.GeofenceViewModel::class.java)
                    geofenceViewModel.startGeofencing()
                }
            }
            else if (!geofenceStore.isRegistrationPending)
                geofenceStore.isRegistrationPending = true
        }
    }

    /**
     * Listeners are removed before super so Realm changes stop touching menu items while the
     * activity is stopped.
     */
    override fun onStop() {
        cartItems?.removeAllChangeListeners()
        sheetsAbout?.removeAllChangeListeners()
        surveyQuestions?.removeAllChangeListeners()
        games?.removeAllChangeListeners()
        exitDialog?.dismiss()
        super.onStop()
    }

    /**
     * Download progress is not shown by this activity.
     */
    override fun onProgress(progress: Long, max: Long) {
    }

    /**
     * Each type is checked against the local database first, and a missing record marks the link
     * unhandled. Example: ITEM with id 42 not in itemDao leaves handled false, so with savePending
     * true pendingLink becomes (ITEM, 42); the replay after an update passes false, so it is not
     * stored again.
     */
    fun openDeepLink(linkType: String, linkId: String?, savePending: Boolean) {
        var handled = true
        if (linkType == com.mirivia.app720.deeplink.model.LinkTypes.SHEET || linkType == com.mirivia.app720.deeplink.model.LinkTypes.PAGE) {
            if (linkId != null) {
                if (appDetailsDao.sheetDao.findById(linkId) != null) {
                    AppNavigator.openSheet(this, linkId, null)
                } else {
                    handled = false
                }
            }
        } else if (linkType == com.mirivia.app720.deeplink.model.LinkTypes.ITEM) {
            if (linkId != null) {
                if (appDetailsDao.itemDao.findById(linkId) != null) {
                    AppNavigator.openItem(this, linkId)
                } else {
                    handled = false
                }
            }
        } else if (linkType == com.mirivia.app720.deeplink.model.LinkTypes.ORDER) {
            if (linkId != null) {
                val order = appDetailsDao.orderDao.byIdQuery(linkId).findFirst()
                // isValid also rejects a Realm object deleted after it was found.
                if (order != null && order.isValid) {
                    AppNavigator.openOrder(this, linkId)
                } else {
                    handled = false
                }
            }
        } else if (linkType == com.mirivia.app720.deeplink.model.LinkTypes.SURVEY) {
            // A survey link ignores the id and depends only on the survey flag in the preferences.
            if (getAppPreferencesOrThrow().isSurveyEnabled) {
                AppNavigator.openSurvey(this)
            } else {
                handled = false
            }
        } else {
            handled = false
        }
        // Only opened links are recorded, for the recreation check in onCreate.
        if (handled) {
            this.linkType = linkType
            this.linkId = linkId
        }
        // Links that could not be opened are kept to be retried after an app update
        if (!handled && savePending) pendingLink = linkType to linkId
    }

    /**
     * Replaces the cached record and refreshes the menus; getAppPreferencesOrThrow keeps returning
     * it only while it stays valid.
     */
    fun setAppPreferences(appPreferences: app.model.AppDetailRecord) {
        this.appPreferences = appPreferences
        updateMenuVisibility()
    }

    /**
     * After a downloaded update, checks are switched off and the activity finishes before
     * onUpdateDownloaded runs; after an applied update, checks resume and a pending link is
     * retried once; any other state just re-enables checks.
     */
    override fun onAppUpdateStateChanged(appUpdateState: com.mirivia.app720.AppUpdateState, progress: Long) {
        Timber.tag(TAG).d("AppUpdateState : $appUpdateState")
        when (appUpdateState) {
            com.mirivia.app720.AppUpdateState.SUCCESS_DOWNLOAD -> {
                appUpdateLifecycle?.setUpdateCheckEnabled(false)
                appUpdateLifecycle?.onDownloadSucceeded()
                finish()
                onUpdateDownloaded()
            }

            com.mirivia.app720.AppUpdateState.SUCCESS_UPDATE -> {
                appUpdateLifecycle?.setUpdateCheckEnabled(true)
                appUpdateLifecycle?.onUpdateSucceeded()
                // Cleared right after the retry, so a link that still cannot be opened is dropped
                // rather than retried again.
                pendingLink?.let {
                    openDeepLink(it.first, it.second, false)
                    pendingLink = null
                }
            }

            else -> {
                appUpdateLifecycle?.setUpdateCheckEnabled(true)
            }
        }
    }

    fun setAppUpdateLifecycle(appUpdateLifecycle: App360UpdateLifecycle?) {
        this.appUpdateLifecycle = appUpdateLifecycle
    }

    fun setUserLifecycle(userLifecycle: com.mirivia.app720.app.features.UserLifecycle?) {
        this.userLifecycle = userLifecycle
    }

    /**
     * Counts only valid items; example: quantities 2 and 1 plus a deleted line of 5 give a badge
     * of 3. Nothing is updated while the cart action view does not exist.
     */
    fun observeCartItems() {
        cartItems?.removeAllChangeListeners()
        cartItems = appDetailsDao.cartDao.itemsQuery().findAll().also {
            it.addChangeListener { items, _ ->
                menuItemCart?.actionView?.findViewById<android.widget.TextView>(com.mirivia.museesculture.R.id.notif_count)?.let { numberText ->
                    var count = 0
                    items.filter { it.isValid }.forEach {
                        count += it.quantity
                    }
                    com.mirivia.app720.ext.BadgeUtils.setBadgeCount(numberText, count)
                }
            }
        }
    }

    /**
     * Closes the start drawer only if it is open; a missing drawer layout is skipped.
     */
    fun closeDrawer() {
        if (findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout)?.isDrawerOpen(androidx.core.view.GravityCompat.START) == true) findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.mirivia.app720.ViewIds.drawerLayout)?.closeDrawer(androidx.core.view.GravityCompat.START)
    }

    /**
     * The game results drawer item is shown while at least one game sheet exists.
     */
    fun observeGames() {
        games?.removeAllChangeListeners()
        games = appDetailsDao.sheetDao.gameSheetsQuery().findAll().also {
            it.addChangeListener { sheets, _ ->
                menuItemGameResults.isVisible = sheets.size > 0
            }
        }
    }

    /**
     * Returns the cached record while it is valid (a null cache counts as invalid); otherwise
     * queries the first record, caches it and returns it, or throws IllegalStateException with
     * ERROR_MESSAGE when none exists.
     */
    @Throws(IllegalStateException::class)
    fun getAppPreferencesOrThrow(): app.model.AppDetailRecord {
        val cached = appPreferences
        if (cached?.isValid == true)
            return cached
        val record = appDetailsDao.realm.queryAppDetails().findFirst()
            ?: throw IllegalStateException(ERROR_MESSAGE)
        appPreferences = record
        return record
    }

    /**
     * The app info drawer item is shown while at least one about sheet exists.
     */
    fun observeSheetsAbout() {
        sheetsAbout?.removeAllChangeListeners()
        sheetsAbout = appDetailsDao.sheetDao.aboutSheetsQuery().findAll().also {
            it.addChangeListener { sheets, _ ->
                menuItemInfoApp.isVisible = sheets.size > 0
            }
        }
    }

    /**
     * Null until onStart has run observeCartItems.
     */
    fun getCartItems(): io.realm.RealmResults<app.model.CartItem>? {
        return cartItems
    }

    /**
     * Throws like getAppPreferencesOrThrow when no preference record exists.
     */
    fun getThemeColor(): Int {
        return com.mirivia.app720.util.ColorUtils.getPrimaryColor(getAppPreferencesOrThrow())
    }

    /**
     * The survey drawer item is shown while at least one survey question exists.
     */
    fun observeSurveyQuestions() {
        surveyQuestions?.removeAllChangeListeners()
        surveyQuestions = appDetailsDao.surveyDao.questionsQuery().findAll().also {
            it.addChangeListener { s, _ ->
                menuItemDrawerWidgetSurvey.isVisible = s.size > 0
            }
        }
    }

    /**
     * Formatters for the default locale, built on first access and reused afterwards.
     */
    val dateFormatMedium: java.text.DateFormat by lazy { java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM) }
    val dateFormatLong: java.text.DateFormat by lazy { java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG) }
    val dateFormatShort: java.text.DateFormat by lazy { java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT) }

    /**
     * Each known fragment type gets a fixed set of visible items, and unknown fragments hide all
     * five. Example: HomeFragment with call and QR enabled but search disabled shows call and QR
     * and hides search, cart and share. Items still null before menu creation are skipped, which
     * is why onCreateOptionsMenu calls this again.
     */
    fun updateMenuVisibility() {
        val fragment = supportFragmentManager.findFragmentById(com.mirivia.museesculture.R.id.fragment_container)
        if (fragment is com.mirivia.app720.app.features.search.SearchFragment) {
            menuItemCart?.isVisible = false
            menuItemCall?.isVisible = false
            menuItemSearch?.isVisible = getAppPreferencesOrThrow().isSearchEnabled
            menuItemQrCode?.isVisible = false
            menuItemShare?.isVisible = false
        } else if (fragment is com.mirivia.app720.app.features.home.HomeFragment) {
            menuItemCart?.isVisible = false
            menuItemCall?.isVisible = getAppPreferencesOrThrow().isCallEnabled
            menuItemSearch?.isVisible = getAppPreferencesOrThrow().isSearchEnabled
            menuItemQrCode?.isVisible = getAppPreferencesOrThrow().isQrCodeEnabled
            menuItemShare?.isVisible = false
        } else if (fragment is com.mirivia.app720.app.features.cart.CartFragment || fragment is com.mirivia.app720.app.features.shop.ShopFragment) {
            menuItemCart?.isVisible = getAppPreferencesOrThrow().isCartEnabled
            menuItemCall?.isVisible = false
            menuItemSearch?.isVisible = getAppPreferencesOrThrow().isSearchEnabled
            menuItemQrCode?.isVisible = false
            menuItemShare?.isVisible = false
        } else if (fragment is com.mirivia.app720.app.features.category.CategoryFragment) {
            menuItemCart?.isVisible = false
            menuItemCall?.isVisible = false
            menuItemSearch?.isVisible = getAppPreferencesOrThrow().isSearchEnabled
            menuItemQrCode?.isVisible = false
            menuItemShare?.isVisible = false
        } else if (fragment is com.mirivia.app720.app.features.shop.fullscreen.FullscreenFragment) {
            menuItemCart?.isVisible = false
            menuItemCall?.isVisible = false
            menuItemSearch?.isVisible = false
            menuItemQrCode?.isVisible = false
        } else {
            menuItemCart?.isVisible = false
            menuItemCall?.isVisible = false
            menuItemSearch?.isVisible = false
            menuItemQrCode?.isVisible = false
            menuItemShare?.isVisible = false
        }

        // Searchable fragments show the toolbar search field in place of the title.
        if (fragment is com.mirivia.app720.app.features.searchable.SearchableFragment) {
            findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).visibility = android.view.View.VISIBLE
            findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).visibility = android.view.View.GONE
        } else {
            findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).visibility = android.view.View.GONE
            findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).visibility = android.view.View.VISIBLE
        }

        // Only some screens may stay in another orientation than portrait
        if (requestedOrientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (fragment == null
                    || fragment !is com.mirivia.app720.app.features.shop.fullscreen.FullscreenFragment
                    && fragment !is com.mirivia.app720.app.features.rotatable.RotatableFragment
                    && (fragment !is com.mirivia.app720.app.features.orientation.OrientationAwareFragment || fragment.forcesPortrait()))) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // A non-empty title replaces the toolbar text, and an empty one keeps the previous text.
        // When showTitle() is false the fragment is popped at once, which fires onBackStackChanged
        // again.
        if (fragment != null && fragment is com.mirivia.app720.app.listing.TitledItem) {
            fragment.title().run {
                if (isNotEmpty()) {
                    findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).text = this
                }
            }
            if (!fragment.showTitle()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    /**
     * Light theme: white toolbar, primary-coloured icons and black text. Other themes:
     * primary-coloured toolbar and status bar with white icons and text. Every toolbar icon, the
     * search field and the action items get the same foreground tint.
     */
    fun applyStatusBarTheme(appPreferences: app.model.AppDetailRecord) {
        var textColor = android.graphics.Color.BLACK
        var statusBarBackground = android.graphics.Color.WHITE
        val statusBarForeground: Int

        if (appPreferences.themeType == app.model.AppDetailRecord.THEME_LIGHT) {
            statusBarForeground = com.mirivia.app720.util.ColorUtils.getPrimaryColor(appPreferences)
            // Before API 23 status bar icons cannot be made dark, so the light theme uses a black
            // status bar instead of white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Dark status bar icons on a white status bar
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.statusBarColor = Color.WHITE
                } else {
                    window.statusBarColor = Color.BLACK
                }
            }
        } else {
            statusBarBackground = com.mirivia.app720.util.ColorUtils.getPrimaryColor(appPreferences)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = statusBarBackground

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Clear FLAG_LIGHT_STATUS_BAR
                    if (window.decorView.systemUiVisibility == (window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
            statusBarForeground = Color.WHITE
            textColor = Color.WHITE
        }


        // statusBarBackground colours the toolbar, so in the light theme the toolbar is white
        // whatever the status bar colour.
        findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar).setBackgroundColor(statusBarBackground)
        findViewById<androidx.appcompat.widget.Toolbar>(com.mirivia.app720.ViewIds.toolbar).navigationIcon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        findViewById<android.widget.TextView>(com.mirivia.app720.ViewIds.toolbarTitle).setTextColor(textColor)

        findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).background.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        // These ids reach views inside the SearchView's own layout: its text field, close button
        // and magnifier icon.
        findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).findViewById<android.widget.EditText>(com.mirivia.museesculture.R.id.search_src_text).run {
            setTextColor(textColor)
            setHintTextColor(statusBarForeground)
        }
        findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).findViewById<android.widget.ImageView>(com.mirivia.museesculture.R.id.search_close_btn).run {
            setColorFilter(statusBarForeground, android.graphics.PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<androidx.appcompat.widget.SearchView>(com.mirivia.app720.ViewIds.searchViewToolbarSearch).findViewById<android.widget.ImageView>(com.mirivia.museesculture.R.id.search_mag_icon).run {
            setColorFilter(statusBarForeground, android.graphics.PorterDuff.Mode.SRC_ATOP)
        }

        // Action items that do not exist yet are skipped; onCreateOptionsMenu calls this method
        // once they do.
        menuItemSearch?.icon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        menuItemCart?.actionView?.findViewById<android.widget.ImageView>(com.mirivia.museesculture.R.id.background_tab)?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        menuItemQrCode?.icon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        menuItemShare?.icon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
        menuItemCall?.icon?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(statusBarForeground, androidx.core.graphics.BlendModeCompat.SRC_ATOP))
    }

    /**
     * Returns the lifecycle created in onCreate, or whatever was last passed to
     * setAppUpdateLifecycle.
     */
    fun getAppUpdateLifecycle(): App360UpdateLifecycle? {
        return appUpdateLifecycle
    }

    companion object {
        /**
         * Message of the exception thrown by getAppPreferencesOrThrow when no preference record
         * exists.
         */
        val ERROR_MESSAGE =
            "Les préférences de l'app devraient toujours être accessible !"

        /**
         * Log tag for update state messages.
         */
        private val TAG = "AppActivity"

        /**
         * Request code matched in onRequestPermissionsResult; it must differ from the QR code and
         * location permission request codes handled there.
         */
        private const val BACKGROUND_LOCATION_REQUEST = 7777

        /**
         * Link extras are added only when linkType is non-null, and then linkId goes in even if
         * null; example: a null type with id "5" yields an intent with no link extras.
         */
        fun createIntent(context: Context, linkType: String?, linkId: String?): Intent {
            return Intent(context, AppActivity::class.java).apply {
                linkType?.let {
                    putExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_TYPE, linkType)
                    putExtra(com.mirivia.app720.base.Constants.EXTRA_LINK_ID, linkId)
                }
            }
        }
    }
}
