/*
 * Base of the drawer's text screens: a subclass passes a string resource, and onCreate makes a
 * bare TextView holding it the whole content view.
 */
package com.lannenex.map

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A screen of the drawer: its label is the action bar's title, and a line says what it is. */
open class ScreenActivity(private val textResId: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(textResId) })
    }
}
