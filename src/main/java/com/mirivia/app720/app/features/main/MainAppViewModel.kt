package com.mirivia.app720.app.features.main

import androidx.lifecycle.ViewModel

/**
 * State of the app's main screen; nothing creates it here.
 */
class MainAppViewModel : ViewModel()
