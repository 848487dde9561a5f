/*
 * Stand-in for the BottomNavigationViewEx library (com.ittianyu:BottomNavigationViewEx), which no
 * registry serves. It is material's BottomNavigationView plus the setters the app calls, each done
 * through BottomNavigationView's public API and its menu view's item views.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean shiftingMode = true;
    private boolean textVisible = true;
    private int savedActiveAppearance = -1; // the active label appearance while the animation is off

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With the animation off the selected and unselected labels share one text appearance (the
     * inactive one, or a 12sp caption when none is set), so selecting an item neither scales its
     * label nor shifts its icon. Turning it back on restores the active appearance, if one was set.
     */
    public void enableAnimation(boolean enable) {
        ColorStateList textColor = getItemTextColor();
        if (!enable) {
            if (savedActiveAppearance == -1) {
                savedActiveAppearance = getItemTextAppearanceActive();
            }
            int inactive = getItemTextAppearanceInactive();
            if (inactive == 0) {
                inactive = com.google.android.material.R.style.TextAppearance_AppCompat_Caption;
                setItemTextAppearanceInactive(inactive);
            }
            setItemTextAppearanceActive(inactive);
        } else if (savedActiveAppearance != -1) {
            if (savedActiveAppearance != 0) {
                setItemTextAppearanceActive(savedActiveAppearance);
            }
            savedActiveAppearance = -1;
        }
        setItemTextColor(textColor); // the appearances above carry their own colour
    }

    /** Shifting mode shows only the selected item's label; off, every label is shown. */
    public void enableShiftingMode(boolean enable) {
        shiftingMode = enable;
        applyLabelMode();
    }

    /** Whether the selected item widens and the others move aside. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Hides or shows the labels under the icons. */
    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        applyLabelMode();
    }

    private void applyLabelMode() {
        if (!textVisible) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        } else if (shiftingMode) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_SELECTED);
        } else {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
    }

    /** Icon size in dp, for every item. */
    public void setIconSize(float dpSize) {
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize,
                getResources().getDisplayMetrics()));
        setItemIconSize(px);
    }

    /** Tints the icon of the item at {@code index} only. */
    public void setIconTintList(int index, ColorStateList tint) {
        BottomNavigationItemView item = getBottomNavigationItemView(index);
        if (item != null) {
            item.setIconTintList(tint);
        }
    }

    /** Removes the bar's icon tint, so every icon shows its own colours. */
    public void clearIconTintColor() {
        setItemIconTintList(null);
    }

    /** The view that holds the item views. */
    private BottomNavigationMenuView getBottomNavigationMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) child;
            }
        }
        return null;
    }

    /** The item view at {@code index} in menu order, or null. */
    private BottomNavigationItemView getBottomNavigationItemView(int index) {
        BottomNavigationMenuView menuView = getBottomNavigationMenuView();
        if (menuView == null || index < 0 || index >= menuView.getChildCount()) {
            return null;
        }
        View child = menuView.getChildAt(index);
        return child instanceof BottomNavigationItemView ? (BottomNavigationItemView) child : null;
    }
}
