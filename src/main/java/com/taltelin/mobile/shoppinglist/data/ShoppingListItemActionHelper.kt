/*
 * Sends shopping list item changes to the backend and ignores the response bodies. Both calls go
 * through listCall, which turns any IOException into ShoppingListItemActionServiceException with
 * the same message, so callers catch that one type.
 */
package com.taltelin.mobile.shoppinglist.data

import com.taltelin.mobile.shoppinglist.domain.ShoppingListItemActionServiceException
import com.taltelin.mobile.util.Backend
import java.io.IOException
import javax.inject.Inject
import org.json.JSONObject

class ShoppingListItemActionHelper @Inject constructor(private val backend: Backend) {
    suspend fun addWeeklyAdItemToList(projection: JSONObject) = listCall("POST", "/list/items", projection)

    /**
     * The projection is copied through its JSON text, so adding qty leaves the caller's object
     * untouched; {"id":7} with 3 sends PUT /list/items/7 with {"id":7,"qty":3}.
     */
    suspend fun setQuantity(projection: JSONObject, qty: Int) =
        listCall("PUT", "/list/items/${projection.get("id")}", JSONObject(projection.toString()).put("qty", qty))

    private suspend fun listCall(method: String, path: String, body: JSONObject) {
        try {
            backend.call(path, method, body)
        } catch (exception: IOException) {
            throw ShoppingListItemActionServiceException(exception.message)
        }
    }
}
