/*
 * Shopping modes. Names must match the modality setting exactly, because ModalityUtils parses it
 * with valueOf.
 */
package com.taltelin.mobile.modality

enum class ModalityType { IN_STORE, PICKUP, DELIVERY }
