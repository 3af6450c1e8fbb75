package com.taltelin.mobile.store.model

data class StoreId(val division: String, val store: String) {
    /** The div-store id that store lookups take. */
    override fun toString() = "$division-$store"
}
