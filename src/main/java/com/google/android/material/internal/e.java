/*
 * Animates a TextView's scale between two scene states. Both capture methods record each view's
 * horizontal scale under one shared key. createAnimator turns a start and end pair into a
 * ValueAnimator that writes each interpolated value to both axes of the end view.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

/**
 * A transition that scales text using {@link TextView#setScaleX(float)} and
 * {@link TextView#setScaleY(float)}.
 */
public class e extends Transition {

    /**
     * Start and end go through the same helper, so both maps use the key that createAnimator
     * reads.
     */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    // Stores the current horizontal scale of a TextView
    private void captureValues(TransitionValues transitionValues) {
        // Only TextViews are recorded. Only the X scale is stored, and createAnimator applies it to both axes.
        View view = transitionValues.view;
        if (!(view instanceof TextView)) {
            return;
        }

        TextView textView = (TextView) view;
        transitionValues.values.put("android:textscale:scale", textView.getScaleX());
    }

    @Override
    public Animator createAnimator(
            ViewGroup sceneRoot,
            TransitionValues startValues,
            TransitionValues endValues) {
        // Returning null tells the transition framework not to animate this view, whether one
        // scene lacks it or either side is not a TextView.
        if (startValues == null
                || endValues == null
                || !(startValues.view instanceof TextView)
                || !(endValues.view instanceof TextView)) {
            return null;
        }

        final TextView view = (TextView) endValues.view;
        Map<String, Object> startValuesMap = startValues.values;
        Map<String, Object> endValuesMap = endValues.values;
        // A missing entry counts as 1f. For example, a missing start and an end of 1.5 animate
        // from 1 to 1.5.
        float startScale = startValuesMap.get("android:textscale:scale") != null
                ? (float) startValuesMap.get("android:textscale:scale") : 1f;
        float endScale = endValuesMap.get("android:textscale:scale") != null
                ? (float) endValuesMap.get("android:textscale:scale") : 1f;
        // Equal scales would animate nothing, so no animator is built.
        if (startScale == endScale) {
            return null;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(startScale, endScale);
        // The listener writes to the end view, so the start view is never touched.
        anim.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                });
        return anim;
    }

}
