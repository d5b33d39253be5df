/*
 * Stores a widget id with a width and height, which getColumns and getRows divide sizes by.
 */
package com.Renrivo.android.slitte.widgets.appwidget

data class AppWidgetDetails(
    val id: Int,
    val width: Int,
    val height: Int,
)
