/*
 * Steps a quantity: DECREMENT lowers it but not below 0, so 1 gives 0 and 0 stays 0, while every
 * other action adds one.
 */
package com.taltelin.mobile.productcatalog.addproduct.usecase

enum class ItemAction {
    ADD, INCREMENT, DECREMENT, ADD_TO_LIST;

    fun next(qty: Int) = if (this == DECREMENT) maxOf(qty - 1, 0) else qty + 1
}
