/*
 * Passes the browse text to ScreenActivity, which shows it as the screen.
 */
package com.lannenex.map

import org.lannenex.trailsrocapp.R

class BrowseActivity : ScreenActivity(R.string.text_browse)
