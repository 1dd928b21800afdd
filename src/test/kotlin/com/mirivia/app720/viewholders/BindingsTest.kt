/*
 * Inflates every generated view binding into a themed context and checks, binding by binding, that
 * the views it exposes exist and carry their set-up parts, such as a Drawee hierarchy or a layout
 * manager. Fresco is shut down after each test so its state does not carry over into the next one.
 */
package com.mirivia.app720.viewholders

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.mirivia.museesculture.R
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @After
    fun shutDownFresco() = Fresco.shutDown()

    @Test
    fun everyBindingInflatesItsLayoutAndFindsItsViews() {
        // AppTheme is applied so that views reading theme attributes can inflate.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // The parent only supplies layout params: every inflate passes false, so nothing is
        // attached to it.
        val parent = FrameLayout(context)

        // In these two layouts the root itself is the named view.
        MixAdBinding.inflate(inflater, parent, false).let { assertSame(it.root, it.imageView) }
        MixTitleBinding.inflate(inflater, parent, false).let { assertSame(it.root, it.textView) }
        assertNotNull(MixContentUnavailableBinding.inflate(inflater, parent, false).root.text)
        // A non-null hierarchy shows that the Drawee view finished its set-up during inflation.
        assertNotNull(MixCategoryInlineBinding.inflate(inflater, parent, false).simpleDraweeViewCategory.hierarchy)
        MixGalleryBinding.inflate(inflater, parent, false).let {
            listOf(it.galleryItem1, it.galleryItem2, it.galleryItem3).forEach { item -> assertNotNull(item.root.hierarchy) }
        }
        assertNotNull(MixSheetBinding.inflate(inflater, parent, false).tagContainerBox.root)
        assertNotNull(MixSheetListingBinding.inflate(inflater, parent, false).tagContainerBox.root)
        // The layout manager checked here must already be set when inflation ends.
        assertNotNull(WallHorizontalRecyclerBinding.inflate(inflater, parent, false).recyclerViewItems.layoutManager)
        assertNotNull(GalleryItemBinding.inflate(inflater, parent, false).root)
        assertNotNull(TagContainerBoxBinding.inflate(inflater, parent, false).root)
        assertNotNull(ListingBinding.inflate(inflater, parent, false).searchView)
        assertNotNull(AppListingBinding.inflate(inflater, parent, false).simpleDraweeApp.hierarchy)
        assertNotNull(AppsListingTitleBinding.inflate(inflater, parent, false).root)
        assertNotNull(RecentAppsListingBinding.inflate(inflater, parent, false).root.layoutManager)
    }
}
