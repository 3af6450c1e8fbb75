/*
 * A screen titled from the favorites title string resource.
 */
package com.taltelin.mobile.favorites.view.controller

import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity

class FavoritesActivity : TitleActivity(R.string.favorites_title)
