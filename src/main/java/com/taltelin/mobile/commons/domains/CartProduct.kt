/*
 * Read-only value pairing a upc with a name; data-class equality and hashing compare both fields.
 */
package com.taltelin.mobile.commons.domains

data class CartProduct(val upc: String, val name: String)
