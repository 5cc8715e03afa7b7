/*
 * Shows a bottom bar of equal-width icon tabs bound to a ViewPager. setViewPager must come first:
 * it requires an adapter, registers the internal page listener and builds one tab per adapter
 * page, taking icons from the adapter when it implements TabIconProvider. Tapping a tab jumps the
 * pager to that page without animation. Page changes come back through PageChangeForwarder, which
 * updates selectedIndex, restyles the tabs and passes the events on to an optional listener. The
 * strip's height is always the tab_height dimension, and the selected index survives state save
 * and restore.
 */
package com.sellevia.promarket.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellevia.promarket.R;

import java.util.Locale;

public class BottomTabStrip extends LinearLayout {
    /**
     * Registered on the pager by setViewPager; as an inner class it reads and writes this strip's
     * selectedIndex and updateEnabled.
     */
    public final PageChangeForwarder pageListener = new PageChangeForwarder();
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ViewPager viewPager;
    /**
     * Set by populateTabs from the adapter count; updateTabStyles loops up to it, so it must match
     * the number of children added.
     */
    public int tabCount;

    public int selectedIndex = 0;
    public Paint strokePaint;

    /**
     * While false, page events neither change the selection nor reach pageChangeListener.
     */
    public boolean updateEnabled = true;
    public Locale locale;
    public int tabHeight;

    public int textSize;
    public int selectedTextColor;
    public int unselectedTextColor;

    /**
     * Affects only text views inside tabs; icon-only tabs have nothing to change.
     */
    public boolean allCaps = true;

    public Typeface typeface = null;

    public BottomTabStrip(Context context) {
        this(context, null);
    }

    public BottomTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomTabStrip);
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        textSize = getResources().getDimensionPixelSize(R.dimen.tab_text_size);
        // Each XML attribute overrides the resource value read on the line before it, which serves
        // as its default.
        textSize = attributes.getDimensionPixelSize(R.styleable.BottomTabStrip_bts_text_size, textSize);
        unselectedTextColor = getResources().getColor(R.color.text_color_primary);
        unselectedTextColor = attributes.getColor(R.styleable.BottomTabStrip_bts_text_color, unselectedTextColor);
        selectedTextColor = getResources().getColor(R.color.sellevia_primary_color);
        selectedTextColor = attributes.getColor(R.styleable.BottomTabStrip_bts_text_color_selected, selectedTextColor);
        attributes.recycle();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setStrokeWidth(0);

        // locale has no other assignment before this point, so it always takes the configuration
        // locale; it is used to upper-case text on older platform versions.
        if (null == locale) {
            locale = getResources().getConfiguration().locale;
        }

        setBackgroundResource(R.color.bottom_tab_background);
    }

    public final void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setBackground(getResources().getDrawable(R.drawable.list_selector));
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false skips the page-change animation. position is captured per tab, so each tab
                // always targets the page index it was created for.
                viewPager.setCurrentItem(position, false);
            }
        });
        // Zero width with weight 1 splits the strip's width evenly; four tabs each get a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Inserted at its index, so child i is tab i as long as tabs are added in order;
        // setTabIcon and updateTabStyles rely on this.
        addView(tabView, position, params);
    }

    public final void addIconTab(final int position, int resId) {
        RelativeLayout tabView = new RelativeLayout(getContext());
        // With -1 the tab is an empty clickable holder with no icon.
        if (-1 != resId) {
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ImageView icon = new ImageView(getContext());
            // Ids depend on position: the first tab gets tab_left, the last tab_right, and all
            // others share tab_middle. With one page the single tab counts as left. viewPager must
            // already be set.
            if (position == 0) {
                icon.setId(R.id.tab_left);
            } else if (position == viewPager.getAdapter().getCount() - 1) {
                icon.setId(R.id.tab_right);
            } else {
                icon.setId(R.id.tab_middle);
            }
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(resId);
            tabView.addView(icon, iconParams);
        }

        addTab(position, tabView);
    }

    public void populateTabs() {
        // Rebuilding from scratch lets a second setViewPager call replace the old tabs instead of
        // appending to them.
        this.removeAllViews();
        this.tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < this.tabCount; ++i) {
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                addIconTab(i, ((TabIconProvider)viewPager.getAdapter()).getIconRes(i));
            } else {
                addIconTab(i, -1);
            }
        }

        updateTabStyles();

        // One-shot listener: after the first layout pass it removes itself and copies the pager's
        // current page into selectedIndex, without restyling.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Older platforms only offer the deprecated removal method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                selectedIndex = viewPager.getCurrentItem();
            }
        });
    }

    public void setTabIcon(int position, int resId) {
        // Out-of-range positions and resId -1 are ignored. The icon is found in the tab at
        // position through the position-based id that addIconTab assigned; middle tabs share one.
        if (position < 0 || position >= this.viewPager.getAdapter().getCount() || -1 == resId) {
            return;
        }

        int iconId;
        if (position == 0) {
            iconId = R.id.tab_left;
        } else if (position == viewPager.getAdapter().getCount() - 1) {
            iconId = R.id.tab_right;
        } else {
            iconId = R.id.tab_middle;
        }

        if (-1 != iconId) {
            // getChildAt(position) assumes child order equals page order; the id only picks the
            // icon inside that tab.
            ImageView iconView = getChildAt(position).findViewById(iconId);
            if (null != iconView) {
                iconView.setImageResource(resId);
            }
        }
    }

    public final void updateTabStyles() {
        // Restyles every tab for the current selectedIndex. Selected text is bold in
        // selectedTextColor and the rest normal in unselectedTextColor, and icons get the selected
        // state so state-list drawables can switch.
        for (int i = 0; i < tabCount; ++i) {
            View v = getChildAt(i);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (selectedIndex == i) {
                    tab.setTypeface(typeface, Typeface.BOLD);
                    tab.setTextColor(selectedTextColor);
                } else {
                    tab.setTypeface(typeface, Typeface.NORMAL);
                    tab.setTextColor(unselectedTextColor);
                }

                if (allCaps) {
                    // setAllCaps exists from this API level; older versions rewrite the text
                    // itself using the stored locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(locale));
                    }
                }
            } else if (v instanceof RelativeLayout) {
                TextView tab = null;
                ImageView icon = null;
                RelativeLayout holder = (RelativeLayout)v;

                // A holder with one child is treated as icon-only, and one with two as text then
                // icon. Any other count leaves both null and the tab unstyled, and these casts
                // throw if the children are of other types.
                if (1 == holder.getChildCount()) {
                    icon = (ImageView)holder.getChildAt(0);
                } else if (2 == holder.getChildCount()) {
                    tab = (TextView)holder.getChildAt(0);
                    icon = (ImageView)holder.getChildAt(1);
                }

                if (selectedIndex == i) {
                    if (null != icon) {
                        icon.setSelected(true);
                    }
                    if (null != tab) {
                        tab.setTypeface(typeface, Typeface.BOLD);
                        tab.setTextColor(selectedTextColor);
                    }
                } else {
                    if (null != icon) {
                        icon.setSelected(false);
                    }
                    if (null != tab) {
                        tab.setTypeface(typeface, Typeface.NORMAL);
                        tab.setTextColor(unselectedTextColor);
                    }
                }

                if (allCaps) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        if (null != tab) {
                            tab.setAllCaps(true);
                        }
                    } else {
                        if (null != tab) {
                            tab.setText(tab.getText().toString().toUpperCase(locale));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is replaced by exactly tabHeight, so layout_height has no
        // effect on the measured height.
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(tabHeight,MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState below; any other Parcelable fails this
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedIndex = savedState.selectedIndex;
        // Restores only the index; tab styles stay as they were until the next page event or
        // updateTabStyles call.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = selectedIndex;
        return savedState;
    }

    public static class SavedState extends BaseSavedState {
        public int selectedIndex;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the super state, so the Parcel constructor must read it back in the
            // same order.
            dest.writeInt(selectedIndex);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        // populateTabs reads the page count from the adapter, so a pager without one is rejected.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Removing first keeps the forwarder registered only once when the same pager is set
        // again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        populateTabs();
    }

    /**
     * Implemented by the pager's adapter to give a drawable resource for each page; populateTabs
     * checks for it on every tab.
     */
    public interface TabIconProvider {
        public int getIconRes(int index);
    }

    public class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during a drag, with position as the first visible page. It only
            // requests a redraw here; onPageSelected is what restyles the tabs.
            if (!updateEnabled) return;

            selectedIndex = position;
            invalidate();
            if (null != pageChangeListener) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!updateEnabled) return;

            selectedIndex = position;
            updateTabStyles();
            if (null != pageChangeListener) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll-state changes are only passed on; they never touch the selection.
            if (!updateEnabled) return;

            if (null != pageChangeListener) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
