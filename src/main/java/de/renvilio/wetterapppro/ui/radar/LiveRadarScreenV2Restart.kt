/*
 * Implements the (Composer, Int) -> Unit function type, so an instance can stand wherever such a
 * callback is expected. All of its state is private vals fixed at construction.
 */
package de.renvilio.wetterapppro.ui.radar

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds every argument of one restartLiveRadarScreenV2 call so that call can be repeated with a
 * new Composer.
 */
class LiveRadarScreenV2Restart(
    private val modifier: Modifier,
    private val latitude: Double,
    private val longitude: Double,
    private val interactive: Boolean,
    private val apiKey: String,
    private val styleRes: String,
    private val defaultZoom: Float,
    private val reloadOnTheme: Boolean,
    private val beforeAsyncLoadListener: Function1<*, *>,
    private val onMapLoaded: Function1<*, *>,
    private val onMapSetupFailed: Function1<*, *>,
    private val changed: Int,
    private val changed1: Int,
) : (Composer, Int) -> Unit {
    /**
     * Each call forwards the same stored arguments, so repeated invocations run the screen with
     * identical inputs and differ only in composer and changedArg.
     */
    override fun invoke(composer: Composer, changedArg: Int) {
        // changed and changed1 are the captured flags; changedArg comes from whoever invokes this.
        restartLiveRadarScreenV2(modifier, latitude, longitude, interactive, apiKey, styleRes, defaultZoom, reloadOnTheme, beforeAsyncLoadListener, onMapLoaded, onMapSetupFailed, changed, changed1, composer, changedArg)
    }

}
