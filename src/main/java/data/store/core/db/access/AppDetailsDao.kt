/*
 * Groups the queries on the downloaded app's content into inner DAO classes that all use the Realm
 * passed to this instance. Queries are built fresh on each call, and callers run them with findAll
 * or findFirst or narrow them further. String ids are parsed to Long before matching, so callers
 * can pass ids straight from fragment arguments.
 */
package data.store.core.db.access

import app.model.AppDetailRecord
import app.model.CartItem
import app.model.Item
import app.model.Order
import app.model.SheetAbout
import app.model.SurveyQuestion
import app.query.queryAppDetails
import io.realm.Realm
import io.realm.RealmQuery

/**
 * Access to the downloaded app's content, one DAO per kind of record.
 */
class AppDetailsDao(realm: Realm) : RealmDao(realm)
{
    val preferenceDao = PreferenceDao()
    val sheetDao = SheetDao()
    val itemDao = ItemDao()
    val orderDao = OrderDao()
    val cartDao = CartDao()
    val surveyDao = SurveyDao()
    val dashboardDao = DashboardDao()

    inner class PreferenceDao
    {
        /** The open app's settings; there is always one once an app is downloaded. */
        fun current(): AppDetailRecord =
            realm.queryAppDetails().findFirst() ?: throw IllegalStateException("No downloaded app")
    }

    inner class SheetDao
    {
        // An id that is not a number, such as "abc", parses to null and is matched as null.
        fun findById(id: String): SheetAbout? = realm.where(SheetAbout::class.java).equalTo("id", id.toLongOrNull()).findFirst()

        // Shared by the about and game queries and by DashboardDao; they differ only in the kind
        // value.
        fun ofKindQuery(kind: String): RealmQuery<SheetAbout> = realm.where(SheetAbout::class.java).equalTo("kind", kind)

        fun aboutSheetsQuery(): RealmQuery<SheetAbout> = ofKindQuery(SheetAbout.KIND_ABOUT)

        fun gameSheetsQuery(): RealmQuery<SheetAbout> = ofKindQuery(SheetAbout.KIND_GAME)
    }

    inner class ItemDao
    {
        fun findById(id: String): Item? = realm.where(Item::class.java).equalTo("id", id.toLongOrNull()).findFirst()
    }

    inner class OrderDao
    {
        fun byIdQuery(id: String): RealmQuery<Order> = realm.where(Order::class.java).equalTo("id", id.toLongOrNull())
    }

    inner class CartDao
    {
        fun itemsQuery(): RealmQuery<CartItem> = realm.where(CartItem::class.java)
    }

    inner class SurveyDao
    {
        fun questionsQuery(): RealmQuery<SurveyQuestion> = realm.where(SurveyQuestion::class.java)
    }

    inner class DashboardDao
    {
        // Dashboard entries are sheets, selected through SheetDao by the dashboard kind.
        fun mainDashboardQuery(): RealmQuery<SheetAbout> = sheetDao.ofKindQuery(SheetAbout.KIND_DASHBOARD)
    }
}
