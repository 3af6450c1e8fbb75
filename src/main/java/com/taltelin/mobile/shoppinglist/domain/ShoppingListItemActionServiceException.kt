package com.taltelin.mobile.shoppinglist.domain

class ShoppingListItemActionServiceException(message: String?, cause: Throwable?) : Exception(message, cause)
