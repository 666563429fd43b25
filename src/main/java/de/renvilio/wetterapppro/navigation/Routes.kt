/*
 * Route patterns for navigation: the four detail routes take a {locationId} path argument, the
 * other three take none.
 */
package de.renvilio.wetterapppro.navigation

object Routes {

    const val HOME      = "home"

    const val HOURLY    = "hourly/{locationId}"

    const val DAILY     = "daily/{locationId}"

    const val MAP       = "map/{locationId}"

    const val WARNINGS  = "warnings/{locationId}"

    const val LOCATIONS     = "locations"

    const val SETTINGS  = "settings"
}
