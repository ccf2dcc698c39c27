/*
 * Records the desired visual state of one view, identified by its id, and pushes that state onto a
 * real View. One constructor snapshots an existing View, and the other starts from defaults for a
 * hidden, disabled view. Each chained setter changes a field only when the new value differs and
 * then raises the updated flag. apply copies the fields onto a View, mostly touching a property
 * only when it differs, handles TextView, Toolbar, ImageView, DrawerLayout, DragDropFrameLayout
 * and WebView each in its own way, and then clears the flag.
 */
package com.lanvino.voip.ui.call.helpers;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanvino.common.customelements.answer.AnswerView;
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.common.uireusable.DragDropFrameLayout;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Utils;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.call.screens.CallScreenAvatar;

public class ViewProperties
{
    /**
     * Alpha given to a view that apply disables; enabled views return to full alpha, except
     * GLSurfaceView, whose alpha apply never changes.
     */
    private static final float ALPHA_DIMMED = 0.3f;
    private static final float ALPHA_FULL = 1.0f;

    private int mViewId;
    /**
     * Raised by any setter that changes a value and by setCallScreenAvatar; cleared at the end of
     * apply and of the View constructor.
     */
    private boolean mIsUpdated;

    private int mVisibility;
    private boolean mEnabled;
    private boolean mChecked;
    private boolean mIsArtificial;
    private String mText;
    private int mTextColor;
    private int mBackgroundColor;
    private boolean mUseBackgroundColor;
    private int mImageResource;
    private Drawable mImageInstance;
    private Pair<Integer, Integer> mTwoStateDrawables;
    private CallScreenAvatar mCallScreenAvatar;
    /**
     * Once setCallScreenAvatar is called this stays true, and apply then prefers the avatar over
     * the image resource and the image instance.
     */
    private boolean mUseCallScreenAvatar = false;
    private String mContentDescription;
    private boolean mDeclineWithMessageEnabled;
    private int mDeclineWithMessageVisibility;
    private boolean mUsesAbsolutePosition;
    private PointF mAbsolutePosition;
    private PointF mNextAbsolutePosition;
    private boolean mIsMaximized;
    private String mURL;

    public ViewProperties(int viewId) {
        // The fields start at VISIBLE and enabled so that the setVisibility(GONE) and
        // setEnabled(false) calls below count as changes, which leaves a new instance flagged as
        // updated.
        mCallScreenAvatar = new CallScreenAvatar.ResourceDrawable(R.drawable.default_avatar);
        mText = "";
        mVisibility = View.VISIBLE;
        mEnabled = true;
        mBackgroundColor = Color.TRANSPARENT;
        mViewId = viewId;
        setVisibility(View.GONE);
        setEnabled(false);
    }

    public ViewProperties(View v) {
        // Starts from the id-based defaults, then overwrites them with what the view currently
        // shows.
        this(v.getId());

        setVisibility(v.getVisibility());
        setEnabled(v.isEnabled());

        if (v instanceof DrawerLayout) {
            // A drawer counts as enabled only when its start drawer is unlocked or has no lock
            // mode set; apply turns the flag back into a lock mode.
            int drawerLockMode = ((DrawerLayout) v).getDrawerLockMode(GravityCompat.START);
            setEnabled((drawerLockMode == DrawerLayout.LOCK_MODE_UNDEFINED
                || drawerLockMode == DrawerLayout.LOCK_MODE_UNLOCKED));
        }

        if (v instanceof TwoStateImageView) {
            setChecked(((TwoStateImageView) v).isActive());
        } else if (v instanceof DrawerLayout) {
            // For a drawer, checked means its start drawer is open.
            setChecked(((DrawerLayout) v).isDrawerOpen(GravityCompat.START));
        }

        if (v instanceof TextView) {
            final TextView tv = (TextView) v;
            setText(tv.getText().toString());
            setTextColor(tv.getCurrentTextColor());
        }

        // A null title is read as empty text.
        if (v instanceof Toolbar) {
            // Toolbar is not a TextView, so its title goes into the same text field that apply
            // later writes back as the title.
            setText(((Toolbar) v).getTitle() == null ? "" : ((Toolbar) v).getTitle().toString());
        }

        if (v instanceof ImageView) {
            setImageInstance(((ImageView) v).getDrawable());
        }

        if (v instanceof DragDropFrameLayout) {
            setUsesAbsolutePosition(true);
            setMaximized(((DragDropFrameLayout) v).isMaximized());
        }

        if (v instanceof WebView) {
            setURL(((WebView) v).getUrl());
        }

        // The snapshot goes through the setters, which raise the flag; clearing it here marks the
        // object as matching the view it was read from.
        mIsUpdated = false;
    }

    public void apply(View v) {
        // Most properties are written only when they differ from the view's current value, which
        // avoids needless invalidation.
        if (v.getVisibility() != mVisibility) {
            v.setVisibility(mVisibility);
        }

        // DrawerLayout maintains it's enabled, as we modify the draweer state
        // instead here
        if (v.isEnabled() != mEnabled && !(v instanceof DrawerLayout)) {
            v.setEnabled(mEnabled);
            // Other views are dimmed to 0.3 when disabled and restored to 1.0 when enabled.
            if( !(v instanceof GLSurfaceView))
                v.setAlpha(mEnabled ? ALPHA_FULL : ALPHA_DIMMED);
        }

        // The background is touched only when useBackgroundColor is set; a background that is not
        // a ColorDrawable is always replaced, and a ColorDrawable only when its color differs.
        if (getUseBackgroundColor()) {
            if (v.getBackground() instanceof ColorDrawable) {
                if (getBackgroundColor() != ((ColorDrawable)v.getBackground()).getColor()) {
                    v.setBackgroundColor(getBackgroundColor());
                }
            }
            else {
                v.setBackgroundColor(getBackgroundColor());
            }
        }

        if (v instanceof TwoStateImageView && ((TwoStateImageView) v).isActive() != mChecked) {
            ((TwoStateImageView) v).setActive(mChecked);
        }

        if (v instanceof TextView) {
            final TextView tv = (TextView)v;
            // TextUtils.equals compares CharSequence content, so text with the same characters is
            // not set again.
            if (!android.text.TextUtils.equals(tv.getText(), mText)) {
                tv.setText(mText);
            }
            if (tv.getCurrentTextColor() != mTextColor) {
                tv.setTextColor(mTextColor);
            }
        }

        if (v instanceof Toolbar) {
            Toolbar t = (Toolbar) v;
            if (!android.text.TextUtils.equals(t.getTitle(), mText)) {
                t.setTitle(mText);
            }
        }


        if (v instanceof ImageView) {
            // The image source goes in this order: the call screen avatar if one was set, then a
            // nonzero resource id, otherwise the drawable instance, which may be null and then
            // clears the image. Unlike most properties, the image is written on every apply.
            if (mUseCallScreenAvatar) {
                mCallScreenAvatar.loadInto((ImageView) v);
            } else if (mImageResource != 0) {
                ((ImageView) v).setImageResource(mImageResource);
            } else {
                ((ImageView) v).setImageDrawable(mImageInstance);
            }
        }

        // An empty or null description leaves the view's existing description in place.
        if (v instanceof ImageView && !TextUtils.isEmpty(mContentDescription)) {
            ((ImageView) v).setContentDescription(mContentDescription);
        }

        // first is the idle icon resource and second is the active icon resource.
        if (v instanceof TwoStateImageView && mTwoStateDrawables != null) {
            TwoStateImageView imgView = (TwoStateImageView) v;
            imgView.setIdleIcon(mTwoStateDrawables.first);
            imgView.setActiveIcon(mTwoStateDrawables.second);
        }

        // The decline-with-message option maps to AnswerView's top option; only VISIBLE shows it,
        // so INVISIBLE and GONE both hide it.
        if (v instanceof AnswerView) {
            ((AnswerView) v).setTopOptionEnabled(mDeclineWithMessageEnabled);
            ((AnswerView) v).setTopOptionVisible(mDeclineWithMessageVisibility == View.VISIBLE);
        }

        if (v instanceof DrawerLayout) {
            DrawerLayout drawerLayout = (DrawerLayout) v;
            boolean opened = drawerLayout.isDrawerOpen(GravityCompat.START);

            // When enabled, the drawer is unlocked and opened or closed to match checked; when
            // disabled, it is locked closed whatever checked says.
            if (mEnabled) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                if (mChecked && !opened) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else if (!mChecked && opened) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }

            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

        if (usesAbsolutePosition() && v instanceof DragDropFrameLayout) {
            DragDropFrameLayout videoFrame = (DragDropFrameLayout) v;
            PointF position = getAbsolutePosition();

            if (isMaximized()) {
                if (position != null) {
                    // For consistent behaviour we override frame's inner state, even if it's the same as desired one
                    // We therefore enforce it to behave as if newly created
                    videoFrame.setPosition(position);
                }

                // While maximizing, the next position falls back to nextAbsolutePosition when
                // position is null or exactly (0, 0). For example, position (0, 0) with next (40,
                // 80) gives (40, 80), while position (10, 20) gives (10, 20).
                videoFrame.setNextPosition(position == null || position.equals(0, 0)
                    ? getNextAbsolutePosition()
                    : position);

                if (!videoFrame.isMaximized()) {
                    videoFrame.maximize();
                }
            } else {
                if (position != null) {
                    // For consistent behaviour we override frame's inner state, even if it's the same as desired one
                    // We therefore enforce it to behave as if newly created
                    videoFrame.setPosition(position);
                }

                videoFrame.setNextPosition(getNextAbsolutePosition());

                // Minimizing waits until the frame reports a minimized size whose width and height
                // are both above zero.
                if (videoFrame.isMaximized() && videoFrame.getMinimizedSize().x > 0 && videoFrame.getMinimizedSize().y > 0) {
                    videoFrame.minimize();
                }
            }
        }

        // Loads the URL only when it differs from the one the view already shows.
        if (v instanceof WebView && !TextUtils.equals(((WebView) v).getUrl(), getURL())) {
            ((WebView) v).loadUrl(getURL());
        }

        // Clearing the flag marks this state as applied; a later setter change raises it again.
        mIsUpdated = false;
    }

    public boolean isUpdated() {
        return mIsUpdated;
    }

    public int getViewId() {
        return mViewId;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public ViewProperties setVisibility(int visibility) {
        // Same pattern as the other setters: assign and flag only on change, and return this for
        // chaining.
        if (mVisibility != visibility) {
            mVisibility = visibility;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public ViewProperties setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public ViewProperties setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean isArtificial() {
        return mIsArtificial;
    }

    public ViewProperties setArtificial(boolean isArtificial) {
        if (mIsArtificial != isArtificial) {
            mIsArtificial = isArtificial;
            mIsUpdated = true;
        }
        return this;
    }

    public String getText() {
        return mText;
    }

    public ViewProperties setText(String text) {
        if (!android.text.TextUtils.equals(text, mText)) {
            mText = text;
            mIsUpdated = true;
        }
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public ViewProperties setTextColor(int textColor) {
        if (mTextColor != textColor) {
            mTextColor = textColor;
            mIsUpdated = true;
        }
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public ViewProperties setBackgroundColor(int backgroundColor) {
        if (mBackgroundColor != backgroundColor) {
            mBackgroundColor = backgroundColor;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean getUseBackgroundColor() {
        return mUseBackgroundColor;
    }

    public ViewProperties setUseBackgroundColor(boolean useBackgroundColor) {
        if (mUseBackgroundColor != useBackgroundColor) {
            mUseBackgroundColor = useBackgroundColor;
            mIsUpdated = true;
        }
        return this;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public ViewProperties setImageResource(int imageResource) {
        if (mImageResource != imageResource) {
            mImageResource = imageResource;
            mIsUpdated = true;
        }
        return this;
    }

    public Drawable getImageInstance() {
        return mImageInstance;
    }

    public ViewProperties setImageInstance(Drawable image) {
        // Drawables are compared with AndroidUtils.drawableEquals.
        if(!AndroidUtils.drawableEquals(mImageInstance, image)) {
            mImageInstance = image;
            mIsUpdated = true;
        }
        return this;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public ViewProperties setContentDescription(String contentDescription) {
        // A null description is ignored, so this setter cannot clear a description once it is set.
        if (contentDescription != null && !contentDescription.equals(mContentDescription)) {
            mContentDescription = contentDescription;
            mIsUpdated = true;
        }
        return this;
    }

    public ViewProperties setCallScreenAvatar(CallScreenAvatar avatar) {
        // Always flags an update, even for the same avatar, and no shown setter turns the avatar
        // path off again.
        mUseCallScreenAvatar = true;
        mCallScreenAvatar = avatar;
        mIsUpdated = true;
        return this;
    }

    public boolean getDeclineWithMessageEnabled() {
        return mDeclineWithMessageEnabled;
    }

    public ViewProperties setDeclineWithMessageEnabled(boolean enabled) {
        if (mDeclineWithMessageEnabled != enabled) {
            mDeclineWithMessageEnabled = enabled;
            mIsUpdated = true;
        }
        return this;
    }

    public int getDeclineWithMessageVisibility() {
        return mDeclineWithMessageVisibility;
    }

    public ViewProperties setDeclineWithMessageVisibility(int declineWithMessageVisibility) {
        if (mDeclineWithMessageVisibility !=  declineWithMessageVisibility) {
            mDeclineWithMessageVisibility = declineWithMessageVisibility;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean usesAbsolutePosition() {
        return mUsesAbsolutePosition;
    }

    public ViewProperties setUsesAbsolutePosition(boolean usesAbsolutePosition) {
        if (usesAbsolutePosition != mUsesAbsolutePosition) {
            mUsesAbsolutePosition = usesAbsolutePosition;
            mIsUpdated = true;
        }
        return this;
    }

    public PointF getAbsolutePosition() {
        return mAbsolutePosition;
    }

    public ViewProperties setAbsolutePosition(PointF point) {
        if (!Utils.equals(point, mAbsolutePosition)) {
            mAbsolutePosition = point;
            mIsUpdated = true;
        }
        return this;
    }

    public PointF getNextAbsolutePosition() {
        return mNextAbsolutePosition;
    }

    public ViewProperties setNextAbsolutePosition(PointF point) {
        if (!Utils.equals(point, mNextAbsolutePosition)) {
            mNextAbsolutePosition = point;
            mIsUpdated = true;
        }
        return this;
    }

    public boolean isMaximized() {
        return mIsMaximized;
    }

    public ViewProperties setMaximized(boolean maximized) {
        if (maximized != mIsMaximized) {
            mIsMaximized = maximized;
            mIsUpdated = true;
        }
        return this;
    }

    public String getURL() {
        return mURL;
    }

    public ViewProperties setURL(String URL) {
        if (!Utils.equals(URL, mURL)) {
            mURL = URL;
            mIsUpdated = true;
        }
        return this;
    }

    public Pair<Integer, Integer> getTwoStateDrawables() {
        return mTwoStateDrawables;
    }

    public ViewProperties setTwoStateDrawables(Pair<Integer, Integer> twoStateDrawables) {
        // A null pair always flags an update, even when the field is already null, and apply
        // ignores a null pair; a non-null pair flags only when it is unequal to the stored one.
        if (twoStateDrawables == null || !twoStateDrawables.equals(mTwoStateDrawables)) {
            mTwoStateDrawables = twoStateDrawables;
            mIsUpdated = true;
        }
        return this;
    }

}
