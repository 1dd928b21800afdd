package com.mirivia.app720.helper

import app.model.CartItem
import app.model.Order
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.app.AppNavigator

/**
 * Return from the payment provider.
 */
object PaymentHelper
{
    /** The cart was paid: it becomes an order, the cart is emptied and the order opened. */
    fun handlePaymentSuccess(activity: AppActivity)
    {
        val realm = activity.appDetailsDao.realm
        val lines = activity.appDetailsDao.cartDao.itemsQuery().findAll()
        // With an empty cart, no order is made and nothing opens.
        if (lines.isEmpty()) return
        // One millisecond timestamp serves as both the id and the date.
        val order = Order(
            id = System.currentTimeMillis(),
            date = System.currentTimeMillis(),
            total = lines.sumOf { it.price * it.quantity },
            summary = lines.joinToString("\n") { "${it.quantity} x ${it.title}" }
        )
        // The order is saved and the cart emptied in one transaction, so neither happens without
        // the other.
        realm.executeTransaction {
            it.copyToRealmOrUpdate(order)
            it.where(CartItem::class.java).findAll().deleteAllFromRealm()
        }
        AppNavigator.openOrder(activity, order.id.toString())
    }
}
