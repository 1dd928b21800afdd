package app.model

import io.realm.RealmObject

/**
 * Realm model of a sheet of the downloaded app: a page of text of one [kind].
 */
open class SheetAbout(
    var id: Long = 0,
    var title: String = "",
    var text: String = "",
    var kind: String = KIND_PLAIN
) : RealmObject() {
    /**
     * Values of kind. A sheet given no kind is plain, the kind the home screen shows as its pages.
     */
    companion object {
        const val KIND_PLAIN = "plain"
        const val KIND_ABOUT = "about"
        const val KIND_GAME = "game"
        const val KIND_DASHBOARD = "dashboard"
    }
}
