/*
 * Shows a grid of app records made from recent history and search results, and puts records
 * nearest the user first when a location is known. Observers on the location, the history and the
 * search results each call updateListing, which flattens that data into one item list with headers
 * and passes it to ListingAdapter with a search-mode flag. The grid's span sizes and spacing are
 * read back from the adapter's items and from whether the search box holds text. The search view
 * is restyled, and every typed change or submit goes to the view model's search. onCreate must
 * obtain both view models before onViewCreated registers observers that use them.
 */
package com.mirivia.app720.apps.display

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.AppDetailRecord
import app.model.AppRecord
import app.query.queryAppById
import app.query.queryByAppId
import com.mirivia.app720.ViewState
import com.mirivia.app720.apps.AppsActivity
import com.mirivia.app720.apps.AppsViewModel
import com.mirivia.app720.features.userlocation.UserLocationViewModel
import com.mirivia.app720.util.ColorUtils
import com.mirivia.app720.helper.DistanceCalculator
import com.mirivia.app720.base.BaseActivity
import com.mirivia.app720.viewholders.ListingBinding
import com.mirivia.app720.util.DensityUtils
import com.mirivia.app720.util.DrawerHelper
import com.mirivia.museesculture.R

class ListingFragment : Fragment() {
    /**
     * Hides Fragment's own activity property; it is assigned in onCreate, and ViewModelFactory
     * reads it to reach dao.
     */
    private lateinit var activity: AppsActivity
    /**
     * Held in the activity's ViewModelStore, so it outlives this fragment's view.
     */
    private lateinit var appsViewModel: AppsViewModel
    private lateinit var mUserLocationViewModel: UserLocationViewModel

    private var _binding: ListingBinding? = null
    /**
     * The non-null assertion throws once onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    // This property is only valid between onCreateView and
    // onDestroyView.

    private fun hideKeyboardOnListTouch(v: View, evt: MotionEvent): Boolean {
        DrawerHelper.hideKeyboard(requireActivity() as BaseActivity)
        binding.searchView.clearFocus()
        return false
    }

    /**
     * Same behaviour for the empty placeholder; returning false leaves the event to the view's
     * normal handling.
     */
    private fun hideKeyboardOnEmptyTouch(v: View, evt: MotionEvent): Boolean {
        DrawerHelper.hideKeyboard(requireActivity() as BaseActivity)
        binding.searchView.clearFocus()
        return false
    }

    /**
     * Builds a flat list of mixed items: a header string, the whole history list as one item, then
     * a second header followed by one AppRecord per result. For example, 3 history records and 5
     * results with an empty query give ["recent", [h1,h2,h3], "all", r1..r5], which is 7
     * positions.
     */
    private fun updateListing(history: List<AppRecord>, results: List<AppRecord>) {
        val data = mutableListOf<Any>()
        // With a known user location, located results come first, nearest first
        val sortedResults = mUserLocationViewModel.location.value?.let { location ->
            val locatedResults = results.filter { it.latitude != null && it.longitude != null }.sortedWith { r1, r2 ->
                DistanceCalculator.distanceBetween(location.latitude, location.longitude, r1.latitude!!, r1.longitude!!) -
                        DistanceCalculator.distanceBetween(location.latitude, location.longitude, r2.latitude!!, r2.longitude!!)
            }
            // A record with exactly one coordinate set matches neither filter, so it is left out
            // whenever a location is known; without a location, results keep the view model's
            // order.
            val unlocatedResults = results.filter { it.latitude == null && it.longitude == null }
            locatedResults + unlocatedResults
        } ?: results

        // A non-empty query hides the history section and puts the adapter in search mode.
        val searchMode = !binding.searchView.query.isNullOrEmpty()

        if (!searchMode) {
            // The history is added as a single element, not spread, so it takes one adapter
            // position and one full-width row.
            history.takeIf { it.isNotEmpty() }?.let {
                data.add(getString(R.string.recent))
                data.add(it)
            }
        }
        if (results.isNotEmpty()) {
            // Uses the same empty-query test as searchMode, so the header always matches the mode.
            if (binding.searchView.query.isNullOrEmpty()) {
                data.add(getString(R.string.all_establishment))
            } else {
                data.add(getString(R.string.results))
            }
            data.addAll(sortedResults)
        }

        // The safe cast means nothing is updated while no ListingAdapter is attached.
        binding.recyclerView.adapter?.let {
            (it as? ListingAdapter)?.updateItems(data, searchMode)
        }

        // The placeholder shows only when there is neither history nor results; INVISIBLE keeps
        // its layout space.
        if (data.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.emptyView.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be an AppsActivity, or this cast throws ClassCastException.
        activity = requireActivity() as AppsActivity

        mUserLocationViewModel =
            ViewModelProvider(activity).get(UserLocationViewModel::class.java)

        val factory = ViewModelFactory(AppsViewModel::class.java, this)
        // The factory runs only when the activity holds no AppsViewModel yet; otherwise the
        // existing instance is returned.
        appsViewModel = ViewModelProvider(this.activity, factory).get(AppsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ListingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers values only once viewLifecycleOwner is started, which is after
        // onViewCreated has attached the adapter, so the hard cast below holds. Only the first
        // non-null location rebuilds the list. Later locations just replace adapter.location
        // without re-sorting.
        mUserLocationViewModel.location.observe(viewLifecycleOwner) { location ->
            val adapter = binding.recyclerView.adapter as ListingAdapter
            val oldLocation = adapter.location
            adapter.location = location
            if (null == oldLocation) {
                // Only a Fetched search state gives records; any other state counts as no results.
                updateListing(
                    appsViewModel.history.value ?: listOf(),
                    appsViewModel.searchResults.value?.let {
                        when (it) {
                            is ViewState.Fetched -> {
                                it.data
                            }
                            else -> {
                                listOf()
                            }
                        }
                    } ?: listOf()
                )
            }
        }

        // A history change rebuilds the list with the current search results.
        appsViewModel.history.observe(viewLifecycleOwner) { history ->
            updateListing(history,
                appsViewModel.searchResults.value?.let {
                    when (it) {
                        is ViewState.Fetched -> {
                            it.data
                        }
                        else -> {
                            listOf()
                        }
                    }
                } ?: listOf()
            )
        }

        // A results change rebuilds the list with the current history. A non-Fetched state empties
        // the results section, and the placeholder shows if there is also no history.
        appsViewModel.searchResults.observe(viewLifecycleOwner) { results ->
            updateListing(appsViewModel.history.value ?: listOf(), when (results) {
                is ViewState.Fetched -> results.data
                else -> listOf()
            })
        }

        // On a click, an app whose detail record has at least one item opens the downloaded app.
        // Otherwise its AppRecord is looked up and its details are shown; an id with no record
        // does nothing.
        binding.recyclerView.adapter = ListingAdapter(activity) { appId ->
            val detail: AppDetailRecord? = activity.dao.realm.queryByAppId(appId).findFirst()
            if (detail != null && detail.itemCount > 0L) {
                activity.openDownloadedApp()
            } else {
                activity.dao.realm.queryAppById(appId).findFirst()?.let { record ->
                    activity.showAppDetails(record)
                }
            }
        }

        // Phones use 2 grid columns and tablets 4.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val spanCount = if (isTablet) 4 else 2
        binding.recyclerView.layoutManager =
            GridLayoutManager(activity, spanCount).also {
                // Headers and the history list fill the whole row. While searching, each record
                // takes one column (2 or 4 per row); otherwise a tablet record takes 2 of 4
                // columns (two per row) and a phone record the full row.
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    private val adapter: ListingAdapter = binding.recyclerView.adapter as ListingAdapter
                    override fun getSpanSize(position: Int): Int {
                        val item = adapter.items!![position]
                        return when (item) {
                            is String -> spanCount
                            is List<*> -> spanCount
                            is AppRecord -> {
                                // Reads the live query so spans follow the current text; with the
                                // binding cleared this test is false and the non-search spans
                                // apply.
                                if (_binding?.searchView?.query?.length?.let { it > 0} == true) {
                                    1
                                } else if (isTablet){
                                    2
                                } else {
                                    spanCount
                                }
                            }
                            else -> spanCount
                        }
                    }
                }
            }
        // Gives records 16dp outer margins at the grid edges and 8dp on each side of an inner gap.
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val outerSpacing: Int = DensityUtils.dpToPx(activity, 16f)
            private val innerSpacing: Int = DensityUtils.dpToPx(activity, 16f)

            private val adapter: ListingAdapter = binding.recyclerView.adapter as ListingAdapter

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                val position = parent.getChildAdapterPosition(view)
                // A view without an adapter position, such as one being removed, gets zero
                // offsets.
                if (position == RecyclerView.NO_POSITION) {
                    return
                }
                val item = adapter.items!![position]
                if (item is AppRecord) {
                    if (adapter.compact) {
                        // Assumes exactly one header comes before the records. With spanCount 4
                        // and data ["results", r1..r8], r1 at position 1 gives 0 (left edge), and
                        // r4 at position 4 gives 3 (right edge).
                        when ((position-1) % spanCount) {
                            0 -> {
                                outRect.left = outerSpacing
                                outRect.right = innerSpacing / 2
                            }
                            spanCount - 1 -> {
                                outRect.left = innerSpacing / 2
                                outRect.right = outerSpacing
                            }
                            else -> {
                                outRect.left = innerSpacing / 2
                                outRect.right = innerSpacing / 2
                            }
                        }
                    } else {
                        if (isTablet) {
                            // Non-compact tablet records sit two per row, so the column alternates
                            // between the left and right edge.
                            when ((position-1) % 2) {
                                0 -> {
                                    outRect.left = outerSpacing
                                    outRect.right = innerSpacing / 2
                                }
                                1 -> {
                                    outRect.left = innerSpacing / 2
                                    outRect.right = outerSpacing
                                }
                                else -> {
                                    outRect.left = innerSpacing / 2
                                    outRect.right = innerSpacing / 2
                                }
                            }
                        } else {
                            // Phone records fill the row, so both sides get the full 16dp.
                            outRect.right = innerSpacing
                            outRect.left = innerSpacing
                        }
                    }
                }
            }
        })
        binding.recyclerView.setOnTouchListener(this::hideKeyboardOnListTouch)
        binding.emptyView.setOnTouchListener(this::hideKeyboardOnEmptyTouch)

        val searchView = binding.searchView
        // The background must be a GradientDrawable; it is filled with an even blend of white and
        // the main colour.
        searchView.background.let {
            (it as GradientDrawable).setColor(ColorUtils.blend(Color.WHITE, ContextCompat.getColor(activity, R.color.flavor_main_color), .5f))
        }
        searchView.queryHint = searchView.resources.getString(R.string.flavor_platform_search_hint_text)
        searchView.setIconifiedByDefault(false)
        searchView.isFocusable = false
        searchView.isIconified = true
        // Looks up AppCompat's internal search views by id; if a view is missing, the let skips
        // its styling.
        searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)?.let { searchText ->
            searchText.setPadding(0, 0, 0, 0)
            searchText.setTextColor(Color.WHITE)
            searchText.setHintTextColor(Color.WHITE)
            searchText.isCursorVisible = true
            searchText.text.clear()
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            searchText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

            searchText.addTextChangedListener(object : TextWatcher {
                // Starts true to match the 14sp set just above. An empty field (hint showing) goes
                // back to 14sp, and the first typed character switches to 18sp. The flag makes
                // each size change happen only on that transition.
                private var textSizeReduced: Boolean = true
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isEmpty()) {
                        // set the text size as we know the hint text needs to be reduced
                        textSizeReduced = true
                        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    } else if (textSizeReduced) {
                        textSizeReduced = false
                        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            })
        }
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button)?.let {
            it.setImageResource(R.drawable.ic_search_black_24dp)
            it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)?.let {
            it.setImageResource(R.drawable.ic_search_black_24dp)
            it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.let {
            it.setImageResource(R.drawable.ic_close_black_24dp)
            it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        // Every keystroke searches with true and a submit with false. Returning true tells
        // SearchView the listener handled the event, so it skips its default action.
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                appsViewModel.search(query, false)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                appsViewModel.search(query, true)
                return true
            }
        })
    }

    /**
     * Always builds an AppsViewModel from the fragment's activity dao, whatever compatible class
     * is requested; the fragment's activity field must already be assigned.
     */
    class ViewModelFactory(
        private val viewModelClass: Class<*>,
        private val fragment: ListingFragment
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T? {
            // True when the requested class is AppsViewModel or one of its supertypes; any other
            // class throws.
            if (modelClass.isAssignableFrom(viewModelClass)) {
                return AppsViewModel(fragment.activity.dao) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    companion object {
        private const val TAG = "ListingFragment"

        /**
         * Returns the fixed class-level tag string, separate from Fragment's instance getTag().
         */
        fun getTag(): String {
            return TAG
        }
    }
}
