package com.mirivia.app720.app.features.shop.fullscreen

import androidx.fragment.app.Fragment

/**
 * A shop image shown full screen; nothing opens it here.
 */
class FullscreenFragment : Fragment()
