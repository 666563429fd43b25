/*
 * Holds north, east, south and west edges as Double values.
 */
package de.renvilio.wetterapppro.ui.radar

data class WindBounds(val north: Double, val east: Double, val south: Double, val west: Double)
