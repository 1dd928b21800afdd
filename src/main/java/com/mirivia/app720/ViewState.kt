package com.mirivia.app720

/**
 * State of data loaded for a screen: pending, or fetched with its data.
 */
sealed class ViewState<T>
{
    /**
     * Loading carries only a message and a progress flag; Fetched carries the data.
     */
    class Loading<T>(val showProgress: Boolean, val message: String) : ViewState<T>()

    class Fetched<T>(val data: T) : ViewState<T>()
}
