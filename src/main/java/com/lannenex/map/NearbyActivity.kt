/*
 * Passes the nearby text to ScreenActivity, which shows it as the screen.
 */
package com.lannenex.map

import org.lannenex.trailsrocapp.R

class NearbyActivity : ScreenActivity(R.string.text_nearby)
