/*
 * Shows a scrolling list that mixes section titles (String), single apps (AppRecord) and
 * horizontal rows of recent apps (a List), picking each row's layout from the runtime class of its
 * element. updateItems swaps the whole list and the compact flag, then redraws everything. Clicks
 * on any app cell, in the main list or inside a recent row, pass the app id to onAppClick. Tapping
 * a phone number opens a confirmation dialog before CallHelper places the call. Distances appear
 * only when the location property has been set before rows are bound.
 */
package com.mirivia.app720.apps.display

import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.mirivia.app720.BaseApplication
import com.mirivia.app720.apps.AppsActivity
import com.mirivia.app720.helper.DistanceCalculator
import com.mirivia.app720.helper.CallHelper
import com.mirivia.app720.util.DensityUtils
import com.mirivia.app720.util.PauseOnScrollListener
import com.mirivia.app720.viewholders.AppListingBinding
import com.mirivia.app720.viewholders.AppsListingTitleBinding
import com.mirivia.app720.viewholders.RecentAppsListingBinding
import com.mirivia.museesculture.R
import com.facebook.drawee.view.SimpleDraweeView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import app.model.AppRecord

class ListingAdapter(private val activity: AppsActivity, val onAppClick: (Long) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val itemWidth: Int

    init {
        // Computes itemWidth once for the recent-app cells. Two columns are used on phones and
        // four on tablets, and the borders and gaps come out of the screen width. Example: width
        // 1080, border 16, gap 8, two columns gives (1080 - 32 - 8) / 2 = 520, with integer
        // division truncating.
        val widthSpaceBetween = activity.resources.getDimension(R.dimen.wall_card_space_between).toInt()
        val widthSpaceBorder = activity.resources.getDimension(R.dimen.wall_card_space_border).toInt()
        val isTablet = activity.resources.getBoolean(R.bool.isTablet)
        val columns = if (isTablet) 4 else 2

        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        itemWidth = (size.x - widthSpaceBorder * 2 - widthSpaceBetween * (columns - 1)) / columns
    }

    /**
     * Read only while binding. Its default setter does not notify the adapter, so rows already on
     * screen keep their old distance until they are bound again.
     */
    var location: Location? = null
    /**
     * Changed only through updateItems, so the layout mode and the items are always replaced
     * together.
     */
    var compact = false
        private set

    var items: List<Any>? = null
        private set

    /**
     * Replaces the list wholesale and redraws every row. The caller's list is kept as given, not
     * copied here.
     */
    fun updateItems(items: List<Any>, compact: Boolean) {
        this.compact = compact
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Returns 0 before the first updateItems call, while items is still null.
     */
    override fun getItemCount() = items?.size ?: 0

    /**
     * Any element that is not an AppRecord, List or String throws, so callers must build items
     * from only these three kinds.
     */
    override fun getItemViewType(position: Int) =
        when (items!![position]) {
            is AppRecord -> TYPE_APP
            is List<*> -> TYPE_LIST
            is String -> TYPE_TITLE
            else -> throw IllegalStateException()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts are safe only because onCreateViewHolder pairs each holder with the type
        // from getItemViewType. List elements are assumed to be AppRecord and are not checked.
        when (holder) {
            is AppViewHolder -> holder.bind(items!![position] as AppRecord)
            is TitleViewHolder -> holder.bind(items!![position] as String)
            is RecentAppsHolder -> holder.bind(items!![position] as List<AppRecord>)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            TYPE_APP -> AppViewHolder(AppListingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            TYPE_LIST -> RecentAppsHolder(RecentAppsListingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            TYPE_TITLE -> TitleViewHolder(AppsListingTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> throw IllegalStateException()
        }

    inner class AppViewHolder(private val binding: AppListingBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The positive button goes through startCall. Cancel or tapping outside just closes the
         * dialog.
         */
        private fun showCallDialog(viewHolder: AppViewHolder, phoneNumber: String, app: AppRecord, view: View) {
            MaterialDialog.Builder(viewHolder.itemView.context)
                .content(phoneNumber)
                .title(R.string.dialog_phone_call)
                .positiveText(viewHolder.itemView.context.resources.getString(android.R.string.yes))
                .onPositive { dialog, action -> startCall(viewHolder, app, dialog, action) }
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .show()
        }

        /**
         * Dials app.phoneNumber, the same value that bind showed in the dialog.
         */
        private fun startCall(viewHolder: AppViewHolder, app: AppRecord, dialog: MaterialDialog, action: DialogAction) {
            CallHelper.call(viewHolder.itemView.context, app.phoneNumber)
        }

        private fun notifyAppClick(listing: ListingAdapter, id: Long, view: View) {
            listing.onAppClick(id)
        }

        /**
         * Holders are recycled, so every branch below sets visibility both ways. This stops state
         * from a previous app showing through.
         */
        fun bind(app: AppRecord) {
            binding.textViewAppName.text = app.name

            val localityString = app.city + ", " + app.countryLong
            binding.textViewAppKeywords.visibility = View.GONE

            binding.textViewAppLocality.text = localityString

            val phoneNumber = app.phoneNumber
            // An empty number hides the phone view, and the call dialog can then not be reached.
            if (phoneNumber.isNotEmpty()) {
                binding.textViewAppPhone.text = phoneNumber
                binding.textViewAppPhone.visibility = View.VISIBLE
                binding.textViewAppPhone.setOnClickListener {
                    showCallDialog(this, phoneNumber, app, it)
                }
            } else {
                binding.textViewAppPhone.visibility = View.GONE
            }

            // Distance is shown only when both the adapter location and the app's latitude and
            // longitude are non-null.
            if (location == null) {
                binding.textViewAppDistance.visibility = View.GONE
            } else {
                val latitude = app.latitude
                val longitude = app.longitude
                if (latitude != null && longitude != null) {
                    binding.textViewAppDistance.text = DistanceCalculator.formatDistance(itemView.context, location!!.latitude, location!!.longitude, latitude, longitude)
                    binding.textViewAppDistance.visibility = View.VISIBLE

                    // Clones the parent's current constraints and rewires the distance view for
                    // the current mode. Each branch clears the constraints the other branch adds,
                    // because a recycled holder may switch between modes.
                    val constraintSet = ConstraintSet()
                    val distanceParent = binding.textViewAppDistance.parent as ConstraintLayout
                    constraintSet.clone(distanceParent)
                    // Compact: distance goes below the locality; otherwise it follows it on the same baseline
                    if (compact) {
                        constraintSet.clear(binding.textViewAppDistance.id, ConstraintSet.START)
                        constraintSet.clear(binding.textViewAppDistance.id, ConstraintSet.BASELINE)
                        constraintSet.connect(binding.textViewAppDistance.id, ConstraintSet.TOP, binding.textViewAppLocality.id, ConstraintSet.BOTTOM)
                        constraintSet.applyTo(distanceParent)
                        (binding.textViewAppDistance.layoutParams as ConstraintLayout.LayoutParams).marginStart = 0
                        (binding.textViewAppDistance.layoutParams as ConstraintLayout.LayoutParams).topMargin = DensityUtils.dpToPx(itemView.context, 2f)
                    } else {
                        constraintSet.clear(binding.textViewAppDistance.id, ConstraintSet.TOP)
                        constraintSet.connect(binding.textViewAppDistance.id, ConstraintSet.START, binding.textViewAppLocality.id, ConstraintSet.END)
                        constraintSet.connect(binding.textViewAppDistance.id, ConstraintSet.BASELINE, binding.textViewAppLocality.id, ConstraintSet.BASELINE)
                        constraintSet.applyTo(distanceParent)
                        (binding.textViewAppDistance.layoutParams as ConstraintLayout.LayoutParams).marginStart = DensityUtils.dpToPx(itemView.context, 6f)
                        (binding.textViewAppDistance.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
                    }

                } else {
                    binding.textViewAppDistance.visibility = View.GONE
                }
            }

            // The open label appears only in the non-compact layout.
            if (compact) {
                binding.textViewAppOpen.visibility = View.GONE
            } else {
                binding.textViewAppOpen.visibility = View.VISIBLE
            }

            val urlImage = app.urlImage
            // An empty URL clears the image, so a recycled holder does not keep the previous app's
            // picture.
            if (urlImage.isNotEmpty()) {
                binding.simpleDraweeApp.setImageURI(Uri.parse(urlImage))
            } else {
                binding.simpleDraweeApp.setImageURI(null as Uri?)
            }

            val appId = app.id
            // The listener is replaced on every bind and captures this app's id, not the holder's
            // position.
            itemView.setOnClickListener {
                notifyAppClick(this@ListingAdapter, appId, it)
            }
        }
    }

    /**
     * The title layout's root is itself the text view.
     */
    inner class TitleViewHolder(private val binding: AppsListingTitleBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String) {
            binding.root.text = title
        }
    }

    /**
     * Each recent row is a nested RecyclerView with its own adapter. The adapter is created once
     * per holder and reused across binds.
     */
    inner class RecentAppsHolder(private val binding: RecentAppsListingBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.apply {
                val recentAppsAdapter = RecentAppsAdapter()
                val baseApplication = itemView.context.applicationContext as BaseApplication
                // Pauses image loading in the shared application loader while the row is
                // scrolling.
                addOnScrollListener(PauseOnScrollListener(baseApplication.imageLoader))
                adapter = recentAppsAdapter
            }
        }

        /**
         * Swaps in this row's apps and redraws the nested list.
         */
        fun bind(apps: List<AppRecord>) {
            (binding.root.adapter as RecentAppsAdapter).setApps(apps)
        }
    }

    /**
     * An inner class, so its cells can read the outer itemWidth and onAppClick.
     */
    inner class RecentAppsAdapter : RecyclerView.Adapter<RecentAppsAdapter.RecentAppViewHolder>() {
        private var apps: List<AppRecord> = emptyList()

        override fun onBindViewHolder(holder: RecentAppViewHolder, position: Int) {
            holder.bind(apps[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecentAppViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.apps_holder_recent_app, parent, false)
            )

        fun setApps(apps: List<AppRecord>) {
            this.apps = apps
            notifyDataSetChanged()
        }

        override fun getItemCount() = apps.size

        /**
         * Each cell is forced to the outer itemWidth, so recent apps line up with the grid
         * columns. Inflating with the parent but without attaching supplies the layout params that
         * are changed here.
         */
        inner class RecentAppViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            init {
                val layoutParams = itemView.layoutParams
                layoutParams.width = itemWidth
                itemView.layoutParams = layoutParams
            }

            val image: SimpleDraweeView = v.findViewById(R.id.simpleDraweeViewApp)
            private val title: TextView = v.findViewById(R.id.textViewAppTitle)

            private fun notifyAppClick(listing: ListingAdapter, id: Long, view: View) {
                listing.onAppClick(id)
            }

            fun bind(app: AppRecord) {
                title.text = app.name
                val urlImage = app.urlImage
                if (urlImage.isNotEmpty()) {
                    image.setImageURI(Uri.parse(urlImage))
                }

                val appId = app.id
                // Like the main list, the click reports the captured app id through the outer
                // onAppClick.
                itemView.setOnClickListener {
                    notifyAppClick(this@ListingAdapter, appId, it)
                }
            }
        }
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder. They only need to be
     * distinct.
     */
    companion object {
        private val TYPE_TITLE = 0
        private val TYPE_LIST = 1
        private val TYPE_APP = 2
    }
}
