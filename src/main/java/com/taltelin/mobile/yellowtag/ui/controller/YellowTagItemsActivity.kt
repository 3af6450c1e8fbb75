/*
 * A sales items screen that shows its title and any extras it was started with.
 */
package com.taltelin.mobile.yellowtag.ui.controller

import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity

class YellowTagItemsActivity : TitleActivity(R.string.sales_items_title)
