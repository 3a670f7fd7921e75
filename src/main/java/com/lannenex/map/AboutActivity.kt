/*
 * Passes the about text to ScreenActivity, which shows it as the screen.
 */
package com.lannenex.map

import org.lannenex.trailsrocapp.R

class AboutActivity : ScreenActivity(R.string.text_about)
