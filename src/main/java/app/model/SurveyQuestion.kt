package app.model

import io.realm.RealmObject

/**
 * Realm model of a question of the downloaded app's survey.
 */
open class SurveyQuestion(
    var id: Long = 0,
    var text: String = ""
) : RealmObject()
