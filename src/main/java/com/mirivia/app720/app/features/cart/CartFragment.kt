/*
 * Lists the cart lines from the cart query, each labelled as quantity, "x" and title, for example
 * "2 x Tea".
 */
package com.mirivia.app720.app.features.cart

import app.model.CartItem
import com.mirivia.app720.app.features.RecordListFragment
import com.mirivia.museesculture.R

/**
 * The cart's lines, each with its quantity.
 */
class CartFragment : RecordListFragment<CartItem>()
{
    override val titleRes = R.string.cart

    override fun rows(): List<CartItem> = appActivity.appDetailsDao.cartDao.itemsQuery().findAll()

    override fun label(row: CartItem) = "${row.quantity} x ${row.title}"
}
