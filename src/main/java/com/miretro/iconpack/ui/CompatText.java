/*
 * Makes a TextView's size shrink within a min and max in sp. API 26 and later use the platform's
 * uniform autosizing in 1 sp steps. Older versions use a fallback that measures the text again
 * after each layout change and text change.
 */
package com.miretro.iconpack.ui;

import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

final class CompatText {
    private CompatText() {}
    static void autoSize(TextView view, int min, int max) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, TypedValue.COMPLEX_UNIT_SP);
            return;
        }
        // Fallback: shrink from max toward min until the text fits on one line.
        Runnable fit = () -> {
            int available = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
            // Before the view has been laid out its width is zero, so the fit waits for a later
            // layout pass.
            if (available <= 0) return;
            TextPaint paint = new TextPaint(view.getPaint());
            CharSequence text = view.getText();
            // The transformed text, such as an all-caps version, is measured because that is what
            // is drawn.
            if (view.getTransformationMethod() != null) text = view.getTransformationMethod().getTransformation(text, view);
            int sp = max;
            // Steps down 1 sp at a time and stops at min even if the text still overflows; with
            // max 20 and min 12 it tries 20, 19 and so on until the width fits.
            while (sp > min) {
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics()));
                if (paint.measureText(text.toString()) <= available) break;
                sp--;
            }
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics());
            // The size is applied only when it differs by more than 0.1 px, which avoids a
            // needless relayout when the fit is unchanged.
            if (Math.abs(view.getTextSize() - size) > 0.1f) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        };
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> fit.run());
        view.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { fit.run(); }
            @Override public void afterTextChanged(Editable s) {}
        });
    }
}
