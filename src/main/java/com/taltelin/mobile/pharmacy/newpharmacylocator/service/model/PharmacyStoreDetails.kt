/*
 * Pharmacy store record, Serializable so it can travel in a Bundle, built directly or from a
 * backend JSON object.
 */
package com.taltelin.mobile.pharmacy.newpharmacylocator.service.model

import java.io.Serializable
import org.json.JSONObject

data class PharmacyStoreDetails(val facilityId: String, val name: String, val address: String, val phoneNumber: String?) :
    Serializable {
    /**
     * facilityId, name and address must be present; an absent or empty phoneNumber becomes null
     * rather than an empty string.
     */
    constructor(json: JSONObject) : this(
        json.getString("facilityId"), json.getString("name"), json.getString("address"),
        json.optString("phoneNumber").ifEmpty { null }
    )
}
