/*
 * Lists every survey question of the open app's Realm under the survey title, labelling each row
 * with the question's text.
 */
package com.mirivia.app720.app.features.survey

import app.model.SurveyQuestion
import com.mirivia.app720.app.features.RecordListFragment
import com.mirivia.museesculture.R

/**
 * The questions of the open app's survey.
 */
class SurveyFragment : RecordListFragment<SurveyQuestion>()
{
    override val titleRes = R.string.survey

    override fun rows(): List<SurveyQuestion> = appActivity.appDetailsDao.surveyDao.questionsQuery().findAll()

    override fun label(row: SurveyQuestion) = row.text
}
