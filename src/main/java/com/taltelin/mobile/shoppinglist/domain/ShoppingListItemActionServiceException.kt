/*
 * Shopping list service failure, carrying only the message of the failure that caused it.
 */
package com.taltelin.mobile.shoppinglist.domain

class ShoppingListItemActionServiceException(message: String?) : Exception(message)
