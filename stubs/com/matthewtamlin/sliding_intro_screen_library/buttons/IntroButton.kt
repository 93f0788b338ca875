// Stand-in for the sliding intro screen library (no registry serves it): the Next/Done button and
// the behaviours that Done runs.
package com.matthewtamlin.sliding_intro_screen_library.buttons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.Button

class IntroButton(context: Context) : Button(context) {
    interface c_2 {
        fun run()
    }

    /** Base for behaviours; the intro hands it itself as [host] before it runs. */
    abstract class d_2 : c_2 {
        var host: Activity? = null
    }

    /** Commits the edit, starts the intent and finishes the intro. */
    class i_2(private val intent: Intent, private val editor: SharedPreferences.Editor?) : d_2() {
        override fun run() {
            editor?.commit()
            host?.startActivity(intent)
            host?.finish()
        }
    }
}
