/*
 * Parses the modality setting into a ModalityType, throwing for any name outside the enum, letter
 * case included.
 */
package com.taltelin.mobile.modality.utils

import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.modality.data.LAFSelectors

val LAFSelectors.activeModalityType: ModalityType
    get() = ModalityType.valueOf(modality())
