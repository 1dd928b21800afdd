/*
 * Contract for items that supply a title and say whether it is shown.
 */
package com.mirivia.app720.app.listing

interface TitledItem
{
    fun title() : String
    fun showTitle() : Boolean
}
