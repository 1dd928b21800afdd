package com.mirivia.app720.app.features.dashboard

import androidx.fragment.app.Fragment

/**
 * The dashboard home screen of an app; nothing opens it here.
 */
class DashboardFragment : Fragment()
