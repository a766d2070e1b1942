package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.p.m;
import b.p.s;

import java.util.Map;

/**
 * A transition that scales text using {@link TextView#setScaleX(float)} and
 * {@link TextView#setScaleY(float)}.
 */
public class e extends m {

    @Override
    public void h(s transitionValues) {
        d0(transitionValues);
    }

    @Override
    public void k(s transitionValues) {
        d0(transitionValues);
    }

    // Stores the current horizontal scale of a TextView
    private void d0(s transitionValues) {
        // Only TextViews are recorded. Only the X scale is stored, and o applies it to both axes.
        View view = transitionValues.b;
        if (!(view instanceof TextView)) {
            return;
        }

        TextView textView = (TextView) view;
        transitionValues.a.put("android:textscale:scale", textView.getScaleX());
    }

    @Override
    public Animator o(
            ViewGroup sceneRoot,
            s startValues,
            s endValues) {
        // No animator is created unless both ends hold TextViews.
        if (startValues == null
                || endValues == null
                || !(startValues.b instanceof TextView)
                || !(endValues.b instanceof TextView)) {
            return null;
        }

        final TextView view = (TextView) endValues.b;
        Map<String, Object> startValuesMap = startValues.a;
        Map<String, Object> endValuesMap = endValues.a;
        // A missing entry counts as scale 1, the unscaled size.
        float startScale = startValuesMap.get("android:textscale:scale") != null
                ? (float) startValuesMap.get("android:textscale:scale") : 1f;
        float endScale = endValuesMap.get("android:textscale:scale") != null
                ? (float) endValuesMap.get("android:textscale:scale") : 1f;
        // Equal scales would animate nothing, so null is returned.
        if (startScale == endScale) {
            return null;
        }

        // Going from 1 to 0.5, each frame sets X and Y to the same value, so the text shrinks
        // evenly.
        ValueAnimator anim = ValueAnimator.ofFloat(startScale, endScale);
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
