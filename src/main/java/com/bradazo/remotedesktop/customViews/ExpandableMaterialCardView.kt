/*
 * A Material card that swaps between a collapsed and an expanded child view and fades views in or
 * out through alpha. Each view is built by its creator lambda on first access, so the creators
 * must be assigned before expandedView or collapsedView is read. Switching is driven by the click
 * listener that is set each time the card attaches.
 */
package com.bradazo.remotedesktop.customViews

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.cursor.ExpandClickListener
import com.google.android.material.card.MaterialCardView

class ExpandableMaterialCardView constructor(
        context: Context,
        attrs: AttributeSet?
) : MaterialCardView(
        context,
        attrs,
        DEFAULT_STYLE_ATTR
) {
    var expansionState = ExpansionState.COLLAPSED
    var expandedViewCreator: (() -> View?) = { null }
    var collapsedViewCreator: (() -> View?) = { null }

    /**
     * lazy keeps the first result, even null, so a creator assigned after the first read is
     * ignored.
     */
    val expandedView: View? by lazy { expandedViewCreator() }
    val collapsedView: View? by lazy { collapsedViewCreator() }

    companion object {
        const val DEFAULT_STYLE_ATTR = 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Tapping the card toggles between the collapsed and expanded views, animating the height
        setOnClickListener(ExpandClickListener(this))
    }

    fun fadeOut(view: View?) {
        if (view == null) {
            return
        }
        // Starts from the current alpha rather than 1, so a partly visible view fades without a
        // jump.
        with(ValueAnimator.ofFloat(view.alpha, 0f)) {
            addUpdateListener { view.alpha = animatedValue as Float }
            start()
        }
    }

    fun fadeIn(view: View?) {
        if (view == null) {
            return
        }
        with(ValueAnimator.ofFloat(view.alpha, 1f)) {
            addUpdateListener { view.alpha = animatedValue as Float }
            start()
        }
    }

    enum class ExpansionState {
        EXPANDED, COLLAPSED
    }
}
