/*
 * Reports product carousel views to analytics and writes a carousel product's new quantity to the
 * backend.
 */
package com.taltelin.mobile.components.carousel

import com.taltelin.mobile.analyticsmanager.AnalyticsManager
import com.taltelin.mobile.commons.domains.CartProduct
import com.taltelin.mobile.components.carousel.analytics.ProductCarouselPageScope
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.productcatalog.addproduct.usecase.ItemAction
import com.taltelin.mobile.util.Backend
import javax.inject.Inject
import org.json.JSONObject

class ProductCarouselInteractor @Inject constructor(
    private val analyticsManager: AnalyticsManager,
    private val backend: Backend
) {
    /**
     * The scope supplies the component name and weekly ad ids, and the position and the
     * fromWaysToBuy flag go in as given.
     */
    fun sendViewProductAnalytics(product: CartProduct, position: Int, fromWaysToBuy: Boolean, scope: ProductCarouselPageScope) {
        analyticsManager.sendScenarioAnalytics(
            mapOf("viewProduct" to scope.buildProductAnalytic(position, product), "fromWaysToBuy" to fromWaysToBuy)
        )
    }

    suspend fun updateProductData(
        product: CartProduct, position: Int, itemAction: ItemAction, qty: Int,
        scope: ProductCarouselPageScope, modalityType: ModalityType
    ) {
        // ADD_TO_LIST writes to the list and every other action to the cart, with a PUT to
        // /collection/items/upc. The qty sent is itemAction.next(qty), along with the modality's
        // enum name.
        val collection = if (itemAction == ItemAction.ADD_TO_LIST) "list" else "cart"
        val body = JSONObject().put("title", product.name).put("qty", itemAction.next(qty)).put("modality", modalityType.name)
        backend.call("/$collection/items/${product.upc}", "PUT", body)
    }
}
