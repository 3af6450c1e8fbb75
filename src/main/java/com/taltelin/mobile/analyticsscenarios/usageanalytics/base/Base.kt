/*
 * Building blocks for add-to-list and view-product analytics. A sealed input type records where an
 * add came from, and marker enums record recipe and weekly ad origin. The product records below
 * combine these with the product's name, categories, price and UPC.
 */
package com.taltelin.mobile.analyticsscenarios.usageanalytics.base

sealed class AddToListInput {
    /**
     * Category ids here are Ints, unlike the String ids in ViewProductProduct below.
     */
    data class WeeklyAd(val taxonomyCategoryIds: List<Int>, val taxonomyCategoryTitles: List<String>) : AddToListInput()
}

enum class ProductRecipe { IsNotRecipe }

enum class ViewProductProductWeeklyAd { IsFromWeeklyAd }

object ProductValueBuilder {
    data class AddToListProduct(
        val productName: String,
        val addToListInput: AddToListInput,
        val productRecipe: ProductRecipe
    )

    data class ViewProductProduct(
        val taxonomyCategoryIds: List<String>,
        val taxonomyCategoryTitles: List<String>,
        val productName: String,
        val viewProductProductWeeklyAd: ViewProductProductWeeklyAd,
        val productRecipe: ProductRecipe,
        val productPrice: String?,
        val productUpc: String?
    )
}
