/*
 * Activity that shows the WetterAppProApp composable as its whole content once created.
 */
package de.renvilio.wetterapppro.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt generates Hilt_MainActivity, a ComponentActivity subclass that performs the injection.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            WetterAppProApp()
        }
    }
}
