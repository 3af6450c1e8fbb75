/*
 * Fetches a store's address from /stores/{id} and reports the outcome as a sealed result instead
 * of throwing. A failed call, which Backend raises as IOException, yields StoreLookupFailed. The
 * id goes into the path exactly as given.
 */
package com.taltelin.mobile.store.service

import com.taltelin.mobile.store.model.StoreDetails
import com.taltelin.mobile.util.Backend
import java.io.IOException
import javax.inject.Inject
import org.json.JSONObject

class StoreServiceManager @Inject constructor(private val backend: Backend) {
    sealed class StoreInformationResult {
        data class Success(val storeDetails: StoreDetails) : StoreInformationResult()
        object StoreLookupFailed : StoreInformationResult()
    }

    suspend fun getStoreInformation(divStoreId: String): StoreInformationResult = try {
        StoreInformationResult.Success(StoreDetails(JSONObject(backend.call("/stores/$divStoreId"))))
    } catch (exception: IOException) {
        StoreInformationResult.StoreLookupFailed
    }
}
