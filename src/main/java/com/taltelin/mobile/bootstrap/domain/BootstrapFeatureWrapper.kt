/*
 * Nests the bootstrap feature enum inside an object; the enum declares exactly one constant.
 */
package com.taltelin.mobile.bootstrap.domain

object BootstrapFeatureWrapper {
    enum class BootstrapFeature { SPANISH_LINK_WEEKLY_ADS }
}
