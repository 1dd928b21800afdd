package com.mirivia.app720

/**
 * Outcome of a download of apps or of an app's content.
 */
enum class AppUpdateState
{
    // SUCCESS_DOWNLOAD follows a request from time 0, SUCCESS_UPDATE one from a later time.
    SUCCESS_DOWNLOAD,
    SUCCESS_UPDATE,
    FAILED
}
