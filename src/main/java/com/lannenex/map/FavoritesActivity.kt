/*
 * Passes the favorites text to ScreenActivity, which shows it as the screen.
 */
package com.lannenex.map

import org.lannenex.trailsrocapp.R

class FavoritesActivity : ScreenActivity(R.string.text_favorites)
