/*
 * Page identifiers that analytics events carry to name the current screen.
 */
package com.taltelin.analytics.values

enum class AppPageName { Home, WeeklyadsDetail, WeeklyadsWeeklyadListview, WeeklyadsWeeklyadPrintview }
