/*
 * Toggles an expandable card between its collapsed and expanded forms on click, animating the
 * card's height and cross-fading its two child views. The expansion state read from the card picks
 * the direction, and any state other than COLLAPSED or EXPANDED leaves the click without effect.
 */
package app.cursor;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView;

public final class ExpandClickListener implements View.OnClickListener {
    public final ExpandableMaterialCardView card;

    @Override
    public final void onClick(View view) {
        ExpandableMaterialCardView.ExpansionState state = card.getExpansionState();
        if (state == ExpandableMaterialCardView.ExpansionState.COLLAPSED) {
            // WRAP_CONTENT is passed here as the measure spec
            card.getExpandedView()
                    .measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The measured height becomes the end value of the expand animation.
            int measuredHeight = card.getExpandedView()
                    .getMeasuredHeight();

            // Each frame's integer height goes to the update listener; for example, 120 to 400
            // passes through the values between them.
            ValueAnimator animator = ValueAnimator.ofInt(card.getHeight(), measuredHeight);
            animator.addUpdateListener(new CardHeightUpdateListener(card));

            animator.addListener(new CardExpandStartListener(card));
            animator.addListener(new CardExpandEndListener(card));
            animator.start();

            // start() returns at once, so the fades run alongside the height animation rather than
            // after it.
            card.fadeOut(card.getCollapsedView());
            card.fadeIn(card.getExpandedView());
        } else if (state == ExpandableMaterialCardView.ExpansionState.EXPANDED) {
            // Collapsing needs no measuring: the collapsed view's current height is the target.
            ValueAnimator animator =
                    ValueAnimator.ofInt(card.getHeight(), card.getCollapsedView().getHeight());
            animator.addUpdateListener(new CardHeightListener(card));

            animator.addListener(new CardCollapseStartListener(card));
            animator.addListener(new CardCollapseEndListener(card));
            animator.start();

            card.fadeOut(card.getExpandedView());
            card.fadeIn(card.getCollapsedView());
        }
    }

    public ExpandClickListener(ExpandableMaterialCardView card) {
        this.card = card;
    }
}
