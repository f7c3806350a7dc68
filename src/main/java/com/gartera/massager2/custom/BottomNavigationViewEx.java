package com.gartera.massager2.custom;

import android.content.Context;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.massager2.utils.DpUtil;

import java.lang.reflect.Field;

/**
 * BottomNavigationView with the switches MainActivity sets. Item height and the selection
 * animation have no API in the design library, so they are set on its menu view's fields.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private static final long ANIMATION_DURATION = 115L;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * Shifting shows the label of the selected item only; hidden labels stay hidden.
     */
    public void enableShiftingMode(boolean enable) {
        if (getLabelVisibilityMode() != LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED) {
            setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                    : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableAnimation(boolean enable) {
        ((TransitionSet) menuViewField("set", null)).setDuration(enable ? ANIMATION_DURATION : 0L);
    }

    /**
     * Width and height in dp.
     */
    public void setIconSize(int width, int height) {
        BottomNavigationMenuView menuView = getMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View icon = menuView.getChildAt(i).findViewById(android.support.design.R.id.icon);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = DpUtil.dp2px(getContext(), width);
            params.height = DpUtil.dp2px(getContext(), height);
            icon.setLayoutParams(params);
        }
    }

    /**
     * Height in px.
     */
    public void setItemHeight(int height) {
        menuViewField("itemHeight", height);
        getMenuView().requestLayout();
    }

    private BottomNavigationMenuView getMenuView() {
        return (BottomNavigationMenuView) getChildAt(0);
    }

    /**
     * Sets the menu view's field when value is not null, and returns the field's value.
     */
    private Object menuViewField(String name, Object value) {
        try {
            Field field = BottomNavigationMenuView.class.getDeclaredField(name);
            field.setAccessible(true);
            if (value != null) {
                field.set(getMenuView(), value);
            }
            return field.get(getMenuView());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
