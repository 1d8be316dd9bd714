/*
 * Static helpers that configure Android views from the layout types. They apply UIRect and UIText
 * setups, set fonts, backgrounds and text or hint colors from UIR resources, and adjust layout
 * params for size, margins, padding, weight and gravity. They also build system bar spacers sized
 * from activity insets and resolve strings and colors through the BaseApplication instance.
 * Several helpers ignore a null view, but margin, the int padding overloads, weight, gravity and
 * listViewType dereference it directly.
 */
package de.garvovel.base.gui.layout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIFont;
import de.garvovel.base.gui.layout.type.UIPadding;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.drawable.ColorDrawable;
import de.garvovel.base.gui.widget.group.BaseLayoutParams;
import de.garvovel.base.gui.widget.group.BaseViewGroup;
import de.garvovel.msm2.gui.layout.type.RID;

/**
 * Main application helper class with static setup and access methods.
 */
@SuppressWarnings("ALL")
public class UIHelper implements UIConstants {

    //region API setup

    public static void textSize(final TextView textView, final int size) {
        // The unit is pixels, so the size is used as given without the user's font scale; values
        // from UI.fontScale fit this.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The input type is set before the TextView setup, and the password check runs after it, so a
     * type set during text.apply is also covered.
     */
    public static <T extends EditText> T setup(final T editText, final UIRect area, final UIText text) {
        // flag 4 requests a password field
        if (text.has((byte) 4)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (text.inputType != 0) {
            editText.setInputType(text.inputType);
        }
        UI.setup((TextView) editText, area, text);
        // Masks out the class and flags so both text and web password variations are recognised.
        final int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        return editText;
    }

    public static <T extends TextView> T setup(final T textView, final UIRect area, final UIText text) {
        // The area is applied before the text.
        area.apply(textView);
        text.apply(textView);
        return textView;
    }

    public static <T extends View> T setup(final T view, final UIRect area) {
        area.apply(view);
        return view;
    }

    //endregion

    public static void font(final TextView textView, final UIFont font) {
        textView.setTypeface(font.typeface());
    }

    public static void background(final View view, final UIR res) {
        // Any other resource type leaves the background unchanged.
        if (view != null && res != null) {
            if (res.type() == UIR.Type.COLOR) {
                view.setBackgroundColor(res.color());
            } else if (res.type() == UIR.Type.COLOR_LIST) {
                view.setBackground(new ColorDrawable(res));
            } else if (res.type() == UIR.Type.DRAWABLE) {
                view.setBackground(res.drawable());
            }
        }
    }

    public static void textColor(final TextView view, final UIR res) {
        if (view != null) {
            // A null resource sets a glaring color so a missing color is visible on screen.
            if (res != null) {
                // A drawable resource has no text color equivalent and leaves the current color in
                // place.
                if (res.type() == UIR.Type.COLOR) {
                    view.setTextColor(res.color());
                } else if (res.type() == UIR.Type.COLOR_LIST) {
                    view.setTextColor(res.colors());
                }
            } else {
                // BUG POLICE
                view.setTextColor(Color.MAGENTA);
            }
        }
    }

    public static void hintColor(final TextView view, final UIR res) {
        if (view != null) {
            // Mirrors textColor for the hint, with its own fallback color for a null resource.
            if (res != null) {
                if (res.type() == UIR.Type.COLOR) {
                    view.setHintTextColor(res.color());
                } else if (res.type() == UIR.Type.COLOR_LIST) {
                    view.setHintTextColor(res.colors());
                }
            } else {
                // BUG POLICE
                view.setHintTextColor(Color.CYAN);
            }
        }
    }

    //region property access

    public static boolean visible(final View view) {
        // Checks only this view's visibility and alpha, not whether a parent is hidden.
        return view != null && view.getVisibility() == View.VISIBLE && view.getAlpha() > 0;
    }

    public static void setVisibility(final View view, final int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    //endregion

    //region layout access

    public static void resize(final View view, final int w, final int h) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A view without params gets new BaseLayoutParams, so width and height can always be
            // stored.
            if (params == null) {
                params = new BaseLayoutParams();
            }
            params.width = w;
            params.height = h;
            view.setLayoutParams(params);
        }
    }

    public static void margin(final View v, final int left, final int top) {
        // Passing -1 keeps the current right and bottom margins.
        UI.margin(v, left, top, -1, -1);
    }

    public static void margin(final View v, final int left, final int top, final int right, final int bottom) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        // Views whose params are not margin params are left unchanged; a negative value keeps that
        // margin, and 0 clears it.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            if (left >= 0) {
                marginParams.leftMargin = left;
            }
            if (top >= 0) {
                marginParams.topMargin = top;
            }
            if (right >= 0) {
                marginParams.rightMargin = right;
            }
            if (bottom >= 0) {
                marginParams.bottomMargin = bottom;
            }
            // Reassigning the params makes the view request a new layout.
            v.setLayoutParams(params);
        }
    }

    public static void padding(final View view, final UIPadding padding) {
        if (view != null && padding != null) {
            padding.apply(view);
        }
    }

    public static void padding(final View view, final int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    public static void padding(final View view, final int horizontal, final int vertical) {
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public static void padding(final View view, final int left, final int top, final int right, final int bottom) {
        // A negative value keeps that side's current padding; for example padding(v, -1, 10, -1,
        // -1) changes only the top.
        view.setPadding(
                left < 0 ? view.getPaddingLeft() : left,
                top < 0 ? view.getPaddingTop() : top,
                right < 0 ? view.getPaddingRight() : right,
                bottom < 0 ? view.getPaddingBottom() : bottom);
    }

    public static void weight(final View view, final float weight) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // LinearLayout params are reassigned, but the BaseLayoutParams branch only mutates them,
        // with no setLayoutParams call.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = weight;
            view.setLayoutParams(params);
        } else if (params instanceof BaseLayoutParams) {
            ((BaseLayoutParams) params).weight = weight;
        }
    }

    public static void gravity(final View view, final int gravity) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params of any other type ignore the gravity.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            view.setLayoutParams(params);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
            view.setLayoutParams(params);
        }
    }

    public static void listViewType(final View view, final int type) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view type is stored only in BaseLayoutParams; other params are left as they are.
        if (params instanceof BaseLayoutParams) {
            ((BaseLayoutParams) params).viewType = type;
        }
    }

    public static void maximumSize(final ViewGroup view, final int w, final int h) {
        // Groups that are not a BaseViewGroup have no size limit to set, so they are skipped.
        if (view instanceof BaseViewGroup) {
            ((BaseViewGroup) view).setMaximumSize(w, h);
        }
    }

    //endregion

    //region system bar spacers

    public static View statusBarSpacer(final BaseActivity activity) {
        return UIHelper.createSystemBarSpacer(activity, true);
    }

    public static View navigationBarSpacer(final BaseActivity activity) {
        return UIHelper.createSystemBarSpacer(activity, false);
    }

    private static View createSystemBarSpacer(final BaseActivity activity, final boolean status) {
        final View spacer = new View(activity);
        // The RID entries give the spacer its initial area and style before any insets are known.
        UI.setup(spacer, status ? RID.STATUS_BAR : RID.NAVIGATION_BAR);
        // Each insets delivery resizes the spacer to full width, using the top inset for the
        // status bar and the bottom inset for the navigation bar.
        activity.requestInsets(insets -> UI.resize(spacer, -1, status ? insets.top : insets.bottom));
        return spacer;
    }

    //endregion

    public static boolean isEdgeToEdgeEnforced() {
        // True on API levels above 34.
        return Build.VERSION.SDK_INT > 34;
    }

    //region resource access

    public static String string(@StringRes final int string) {
        // A resource id of 0 returns null instead of being looked up.
        return string != 0 ? BaseApplication.instance().getString(string) : null;
    }

    public static String string(@StringRes final int string, final Object... args) {
        return string != 0 ? BaseApplication.instance().getString(string, args) : null;
    }

    public static int color(@ColorRes final int color) {
        // A null theme means theme attributes in the color resource are not resolved.
        return ResourcesCompat.getColor(BaseApplication.instance().getResources(), color, null);
    }

    public static ColorStateList colors(@ColorRes final int color) {
        return ResourcesCompat.getColorStateList(BaseApplication.instance().getResources(), color, null);
    }

    //endregion

}
