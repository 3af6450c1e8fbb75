/*
 * Store identity and address. StoreId prints as division, hyphen, store, so 12 and 345 give
 * "12-345", the form used in backend paths; StoreDetails requires all four JSON fields.
 */
package com.taltelin.mobile.store.model

import org.json.JSONObject

data class StoreId(val division: String, val store: String) {
    override fun toString() = "$division-$store"
}

data class StoreDetails(val address: String, val city: String, val state: String, val zip: String) {
    constructor(json: JSONObject) : this(
        json.getString("address"), json.getString("city"), json.getString("state"), json.getString("zip")
    )
}
