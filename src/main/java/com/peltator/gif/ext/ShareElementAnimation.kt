package com.peltator.gif.ext

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat

/**
 * Sets transition name of the view as "shareCover".
 *
 * @receiver View
 */
fun View.setCoverTransitionName() {
    // This animates the cover elements on the activity transition
    this.transitionName = "shareCover"
}

/**
 * Creates a share element animation bundle with "shareCover" as the shared element.
 *
 * @receiver Activity the activity starting the transition
 * @return Bundle? the animation bundle
 */
fun Activity.makeCoverShareElement(sharedElement: View): Bundle? {
    // The view's transition name must match the name given below, and the started activity's
    // counterpart view needs "shareCover" too.
    sharedElement.setCoverTransitionName()

    // Pass this bundle as startActivity's options for the transition to run.
    return ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElement, "shareCover").toBundle()
}
