/*
 * Hosts DiscoverOurProductsFragment as the activity's whole content, tagged so it can be found
 * later.
 */
package com.taltelin.mobile.home

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taltelin.mobile.home.carousels.DiscoverOurProductsFragment

class HomeActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start, so after recreation the fragment the manager restored, and
        // its state, are kept rather than replaced.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                android.R.id.content,
                DiscoverOurProductsFragment.buildDiscoverOurProductsFragment(),
                DiscoverOurProductsFragment.FRAGMENT_TAG
            ).commit()
        }
    }
}
