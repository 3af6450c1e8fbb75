/*
 * Value record of a scope, weekly ad and item ids, a list position and a UPC.
 */
package com.taltelin.mobile.productmanager.analytics

data class ProductAnalytic(
    val scope: String,
    val weeklyAdId: String,
    val weeklyAdItemId: String,
    val position: Int,
    val upc: String
)
