/*
 * A base carousel screen that inflates a header, an action button and a view pager. It routes
 * clicks and page changes to abstract hooks that subclasses implement. The protected setters use
 * lateinit views, so they work only after onViewCreated has run.
 */
package com.taltelin.mobile.home.common.view.carousels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.taltelin.mobile.R
import com.taltelin.mobile.fragments.common.AbstractFragment

abstract class CarouselFragment : AbstractFragment() {
    private lateinit var headerText: TextView
    private lateinit var actionButton: Button
    private lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.carousel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerText = view.requireViewById(R.id.carousel_header)
        actionButton = view.requireViewById(R.id.carousel_action_button)
        viewPager = view.requireViewById(R.id.carousel_view_pager)
        actionButton.setOnClickListener { onActionButtonClick() }
        // Each page the user settles on goes to onPageViewerSelected.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onPageViewerSelected(position)
        })
    }

    protected fun setHeaderText(@StringRes text: Int) = headerText.setText(text)

    protected fun setActionButtonText(@StringRes text: Int) = actionButton.setText(text)

    /**
     * Reports the current page right after setting the adapter, because the listener does not fire
     * for the initial page. Subclasses therefore get a call for page 0 as well.
     */
    protected fun setViewPagerAdapter(adapter: PagerAdapter) {
        viewPager.adapter = adapter
        onPageViewerSelected(viewPager.currentItem)
    }

    protected abstract fun onActionButtonClick()

    protected abstract fun onPageViewerSelected(position: Int)
}
