/*
 * Lists the orders, newest first, each as its medium date and formatted total; a click opens the
 * order by id.
 */
package com.mirivia.app720.app.features.order

import app.model.Order
import com.mirivia.app720.app.AppNavigator
import com.mirivia.app720.app.features.RecordListFragment
import com.mirivia.museesculture.R
import io.realm.Sort

/**
 * The orders made in the open app, newest first; a click opens the order.
 */
class OrdersFragment : RecordListFragment<Order>()
{
    override val titleRes = R.string.orders_history

    /**
     * Queries the activity's Realm directly and sorts by date, descending.
     */
    override fun rows(): List<Order> =
        appActivity.appDetailsDao.realm.where(Order::class.java).sort("date", Sort.DESCENDING).findAll()

    override fun label(row: Order) = appActivity.dateFormatMedium.format(row.date) + " - " + OrderFragment.formatTotal(row.total)

    override fun onRowClick(row: Order) = AppNavigator.openOrder(appActivity, row.id.toString())
}
