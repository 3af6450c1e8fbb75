/*
 * Carousel scopes, each fixing a component name and carrying weekly ad ids. This way
 * buildProductAnalytic stamps every product analytic with where it was shown. The two scopes
 * differ only in that name: search versus list qualifying products.
 */
package com.taltelin.mobile.components.carousel.analytics

import com.taltelin.mobile.commons.domains.CartProduct
import com.taltelin.mobile.productmanager.analytics.ProductAnalytic

sealed class ProductCarouselPageScope(private val name: String) {
    abstract val weeklyAdId: String
    abstract val weeklyAdItemId: String

    /**
     * Combines the scope's name and ids with the caller's position and the product's UPC.
     */
    fun buildProductAnalytic(position: Int, cartProduct: CartProduct) =
        ProductAnalytic(name, weeklyAdId, weeklyAdItemId, position, cartProduct.upc)

    data class WeeklyAdsSearchQualifyingProductsScope(override val weeklyAdId: String, override val weeklyAdItemId: String) :
        ProductCarouselPageScope("weekly ads search qualifying products")

    data class WeeklyAdsListQualifyingProductsScope(override val weeklyAdId: String, override val weeklyAdItemId: String) :
        ProductCarouselPageScope("weekly ads list qualifying products")
}
