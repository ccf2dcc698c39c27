/*
 * Applies brand colours from settings to a Toolbar: its background, title and subtitle, child
 * image and text foregrounds, menu icons and the overflow button. Icons whose bitmap matches one
 * of the DO_NOT_COLOR images keep their own colours. The match uses a static bitmap cache shared
 * by all instances, which a configuration change clears. The title text captured by colorToolbar
 * keeps the title TextView's colour and background untouched. Pressed states use the contrast
 * colour of the brand colour.
 */
package com.lanvino.common.uiframework.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.TintAwareDrawable;

import com.lanvino.common.R;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.ui.ConfigurationChangeNotifier;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.util.AndroidUtils;

import java.util.HashSet;
import java.util.Set;

public class ColorToolbarImpl {

    public static final String COLORING_NO_RECOLOR = "NO_RECOLOR";
    private static final String LOG_TAG = "ToolbarCustomizer";

    /**
     * Every id must resolve to a BitmapDrawable, because bitmapSet casts each one when filling the
     * cache.
     */
    private static final int[] DO_NOT_COLOR = new int[]{
            R.drawable.new_ic_presence_available,
            R.drawable.new_ic_presence_away,
            R.drawable.new_ic_presence_busy,
            R.drawable.new_ic_presence_disturb,
            R.drawable.new_ic_presence_on_phone,
            R.drawable.new_ic_presence_offline,
            R.drawable.new_ic_presence_unknown,
            R.drawable.new_ic_presence_connected,
            R.drawable.new_ic_presence_busy,
            R.drawable.new_ic_presence_watch,
            R.drawable.new_ic_presence_pending_authorization,
            R.drawable.icon_group_available,
            R.drawable.icon_group_disabled,
    };

    /**
     * Built lazily from DO_NOT_COLOR; null means not yet loaded or dropped after a configuration
     * change.
     */
    private static Set<Bitmap> BITMAP_SET;
    /**
     * A configuration change drops the cached bitmaps, so the next constructor or bitmap check
     * reloads them for the new configuration.
     */
    private static final ConfigurationChangeNotifier.IObserver mConfigurationChangeNotifierObserver = newConfiguration -> BITMAP_SET = null;

    private String mTitleText = "";
    /**
     * Ids that keep their raw logo while UseRawLogoImages is on; filled once in the static block.
     */
    private static final Set<Integer> ITEMS_THAT_USE_RAW_LOGOS = new HashSet<>();
    private boolean mUseRawLogos;
    private Coloring mFactory;
    private ISettingsReader<ESetting> mSettings;
    private Context mContext;

    static {
        ITEMS_THAT_USE_RAW_LOGOS.add(R.id.secondary_tablet_menu_logo);

        // The observer is a static final field, so the weak attachment stays reachable for as long
        // as the class is loaded.
        BriaGraph.INSTANCE.getConfigurationChangeNotifier().getObservable().attachWeakObserver(mConfigurationChangeNotifierObserver);
    }

    public ColorToolbarImpl(Context context, ISettingsReader<ESetting> settings, Coloring coloring) {
        mFactory = coloring;
        mSettings = settings;
        mContext = context;
        mUseRawLogos = settings.getBool(ESetting.UseRawLogoImages);

        // Fills the shared cache now, while a context is at hand, if it is empty.
        bitmapSet(context);
    }

    /**
     * Reads the static field once into a local, so a reset to null between the check and the
     * return cannot make it return null. The set is filled completely before it is published.
     */
    private static Set<Bitmap> bitmapSet(Context context) {
        Set<Bitmap> bitmapSet = BITMAP_SET;
        if (bitmapSet == null) {
            bitmapSet = new HashSet<>(DO_NOT_COLOR.length);
            for (int image : DO_NOT_COLOR) {
                bitmapSet.add(((BitmapDrawable) AndroidUtils.getDrawable(context, image)).getBitmap());
            }
            BITMAP_SET = bitmapSet;
        }
        return bitmapSet;
    }

    /**
     * When foreColorKey is empty, the foreground is Coloring.getContrastColor of the background
     * colour. Children are visited directly; a plain ViewGroup child is walked one level deeper
     * and no further.
     */
    public void colorToolbar(Toolbar view, ESetting backColorKey, Optional<ESetting> foreColorKey) {
        int colorBrandDefault = Coloring.decodeColor(mSettings.getStr(ESetting.ColorBrandDefault));
        int backColorDefault = Coloring.decodeColor(mSettings.getStr(backColorKey));
        int foreGroundDefault = foreColorKey.getHasValue()
                ? Coloring.decodeColor(mSettings.getStr(foreColorKey.getValue()))
                : Coloring.getContrastColor(backColorDefault);

        // Must be set before the child loop, because recolorViewForeground and setBackground
        // compare TextView text against it to skip the title.
        mTitleText = String.valueOf(view.getTitle());
        view.setBackgroundColor(backColorDefault);
        view.setTitleTextColor(foreGroundDefault);
        view.setSubtitleTextColor(foreGroundDefault);
        for (int viewIndex = 0; viewIndex < view.getChildCount(); viewIndex++) {
            View widgetChild = view.getChildAt(viewIndex);
            recolorViewForeground(widgetChild, foreGroundDefault, colorBrandDefault);

            if (widgetChild instanceof ActionMenuView) {
                ActionMenuView mActionView = (ActionMenuView) widgetChild;

                for (int i = 0; i < mActionView.getMenu().size(); i++) {
                    // An item with a custom action view gets its badgeable_item_icon recoloured,
                    // unless it is a raw logo. An item without one uses the ActionMenuView child
                    // at the same index as its view.
                    View v = mActionView.getMenu().getItem(i).getActionView();

                    if (v != null) {
                        if (!useRawLogo(v.getId())) {
                            recolorViewForeground((ImageView) v.findViewById(R.id.badgeable_item_icon), foreGroundDefault, colorBrandDefault);
                        }

                        setBackground(v, colorBrandDefault);
                    } else {
                        int itemId = mActionView.getMenu().getItem(i).getItemId();
                        Drawable drawable = mActionView.getMenu().getItem(i).getIcon();
                        View action = mActionView.getChildAt(i);

                        // The icon is rebuilt as a state list: the foreground colour normally, and
                        // the brand colour's contrast when pressed.
                        if (!useRawLogo(itemId) && (drawable == null || shouldRecolor(drawable))) {
                            int pressedColor = Coloring.getContrastColor(colorBrandDefault);
                            Drawable newIcon = mFactory.createStateListDrawable(drawable, foreGroundDefault, pressedColor);
                            mActionView.getMenu().getItem(i).setIcon(null);
                            mActionView.getMenu().getItem(i).setIcon(newIcon);

                            recolorViewForeground(action, foreGroundDefault, colorBrandDefault);
                        }

                        setBackground(action, colorBrandDefault);
                    }
                }

                colorAdditionalOverflowButtons(colorBrandDefault, foreGroundDefault, mActionView);
            } else {
                if (widgetChild instanceof ViewGroup) {
                    for (int children = 0; children < ((ViewGroup) widgetChild).getChildCount(); children++) {
                        View child = ((ViewGroup) widgetChild).getChildAt(children);
                        recolorViewForeground(child, foreGroundDefault, colorBrandDefault);
                        setBackground(child, colorBrandDefault);
                    }
                } else {
                    setBackground(widgetChild, colorBrandDefault);
                }
            }
        }

    }

    /**
     * Checks only the last child of the menu view, matched by a class simple name containing
     * OverflowMenuButton.
     */
    private void colorAdditionalOverflowButtons(int colorBrandDefault, int foreGroundDefault, ActionMenuView mActionView) {
        View childAt = mActionView.getChildAt(mActionView.getChildCount() - 1);
        if (childAt != null && childAt.getClass().getSimpleName().contains("OverflowMenuButton")) {
            recolorViewForeground(childAt, foreGroundDefault, colorBrandDefault);
            setBackground(childAt, colorBrandDefault);
        }
    }

    /**
     * For ImageViews, wrapped or tint-aware drawables are tinted with a colour state list, and
     * other drawables go through the factory's state list. A TextView other than the title gets a
     * colour state list plus a touch listener that swaps the colours of its compound drawables.
     */
    private void recolorViewForeground(View view, int foreGroundColor, int backGroundColor) {
        if (view instanceof ImageView) {
            ImageView defaultImageView = ((ImageView) view);

            Drawable defaultDrawable = defaultImageView.getDrawable();

            if (shouldRecolor(defaultDrawable)) {
                Drawable drawable;

                if (defaultDrawable instanceof DrawableWrapper || defaultDrawable instanceof TintAwareDrawable) {
                    drawable = Coloring.colorDrawableWrap(defaultDrawable, Coloring.createColorState(foreGroundColor, Coloring.getContrastColor(backGroundColor)));
                } else {
                    int pressedColor = Coloring.getContrastColor(backGroundColor);
                    drawable = mFactory.createStateListDrawable(defaultDrawable, foreGroundColor, pressedColor);
                }

                defaultImageView.setImageDrawable(drawable);
            }

        } else if (view instanceof TextView) {
            TextView textView = ((TextView) view);

            if (shouldRecolor(textView)) {
                if (!TextUtils.equals(textView.getText(), mTitleText)) {
                    textView.setTextColor(Coloring.createColorState(foreGroundColor, Coloring.getContrastColor(backGroundColor)));

                    view.setOnTouchListener(new ColoringTouchListener(textView, foreGroundColor, backGroundColor));
                }
            }
        }
    }

    /**
     * Null is never recoloured. Only a BitmapDrawable is checked against the cache; any other
     * drawable type is always recoloured.
     */
    private boolean shouldRecolor(Drawable drawable) {
        if (drawable == null) {
            return false;
        }

        if (drawable instanceof BitmapDrawable) {
            return !containedInSet(((BitmapDrawable) drawable).getBitmap());
        } else {
            return true;
        }
    }

    /**
     * The NO_RECOLOR tag opts a TextView out. A single compound drawable found in the cache also
     * blocks the whole TextView.
     */
    private boolean shouldRecolor(TextView textView) {
        if (COLORING_NO_RECOLOR.equals(textView.getTag())) {
            return false;
        }
        for (Drawable checkDrawable : textView.getCompoundDrawables()) {
            if (checkDrawable != null) {
                boolean shouldRecolor = shouldRecolor(checkDrawable);
                if (!shouldRecolor) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Bitmap.sameAs compares dimensions, config and pixels, so this is a linear scan over the
     * cache. The cache is rebuilt first if a configuration change cleared it.
     */
    private boolean containedInSet(Bitmap checkBitmap) {
        for (Bitmap bitmap : bitmapSet(mContext)) {
            if (bitmap.sameAs(checkBitmap)) {
                return true;
            }
        }

        return false;
    }

    /**
     * instanceof is false for null, so a null view reaches the null check below. The title
     * TextView is skipped.
     */
    private void setBackground(View view, int color) {
        boolean isTitle = view instanceof TextView && TextUtils.equals(((TextView) view).getText(), mTitleText);

        if (view != null && !isTitle) {
            view.setBackground(Coloring.createBackgroundDrawable(
                    0,
                    color
            ));
        }
    }

    /**
     * Both conditions are needed: with the setting on, an id other than secondary_tablet_menu_logo
     * still returns false.
     */
    private boolean useRawLogo(int resId) {
        return mUseRawLogos && ITEMS_THAT_USE_RAW_LOGOS.contains(resId);
    }
}
