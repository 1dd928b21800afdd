/*
 * Shows one shop item, looked up once when the view is created, and adds it to the Realm cart on
 * each tap. A tap raises the quantity of the cart line with the item's id, or creates a line with
 * quantity 1, so repeated taps add to one line rather than making new ones.
 */
package com.mirivia.app720.app.features.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.model.CartItem
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.features.order.OrderFragment
import com.mirivia.museesculture.R

/**
 * An item of the shop: its title, text and price, and a button that adds it to the cart.
 */
class ShopFragment : Fragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val activity = requireActivity() as AppActivity
        val dao = activity.appDetailsDao
        val item = dao.itemDao.findById(requireArguments().getString(ARG_ID)!!)
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            // A missing item leaves the text empty; the price is formatted the way OrderFragment
            // formats totals.
            addView(TextView(activity).apply { text = item?.let { it.title + "\n\n" + it.text + "\n\n" + OrderFragment.formatTotal(it.price) } })
            addView(Button(activity).apply {
                setText(R.string.add_to_cart)
                // Disabled without an item, so the item!! below is reached only when the item
                // exists.
                isEnabled = item != null
                setOnClickListener {
                    val line = dao.cartDao.itemsQuery().equalTo("id", item!!.id).findFirst()
                    // The existing line is looked up before the write; for example, a line with
                    // quantity 2 becomes 3.
                    dao.realm.executeTransaction {
                        if (line != null) line.quantity++ else it.copyToRealmOrUpdate(CartItem(item.id, item.title, item.price, 1))
                    }
                }
            })
        }
    }

    companion object
    {
        private const val ARG_ID = "id"

        fun newInstance(id: String) = ShopFragment().apply { arguments = Bundle().apply { putString(ARG_ID, id) } }
    }
}
