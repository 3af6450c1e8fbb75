/*
 * Counts the user's lists by fetching /lists and taking the array length, one request per call;
 * shouldCreateNewList is true only when there are none.
 */
package com.taltelin.mobile.shoppinglist.interactor

import com.taltelin.mobile.util.Backend
import javax.inject.Inject
import org.json.JSONArray

class ShoppingListInteractor @Inject constructor(private val backend: Backend) {
    suspend fun getNumberOfLists(): Int = JSONArray(backend.call("/lists")).length()

    suspend fun shouldCreateNewList(): Boolean = getNumberOfLists() == 0
}
