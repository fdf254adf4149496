/*
 * Declares a menu-item contract on top of android.view.MenuItem that adds a SupportActionProvider
 * and chainable SupportMenuItem setters for content description and tooltip. Most members only
 * redeclare MenuItem methods without bodies, which makes them abstract for implementers even where
 * MenuItem supplies a default body.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface SupportMenuItem extends MenuItem {
    /**
     * Bit values for setShowAsAction and setShowAsActionFlags; WITH_TEXT and COLLAPSE_ACTION_VIEW
     * are OR-ed with one of the first three, e.g. IF_ROOM | WITH_TEXT gives 5.
     */
    int SHOW_AS_ACTION_NEVER = 0;
    int SHOW_AS_ACTION_IF_ROOM = 1;
    int SHOW_AS_ACTION_ALWAYS = 2;
    int SHOW_AS_ACTION_WITH_TEXT = 4;
    int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = 8;

    @Override
    MenuItem setShowAsActionFlags(int actionEnum);

    @Override
    MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers);

    @Override
    MenuItem setNumericShortcut(char numericChar, int numericModifiers);

    @Override
    MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers);

    /**
     * Returns SupportMenuItem rather than MenuItem so that further calls on this interface can be
     * chained.
     */
    SupportMenuItem setContentDescription(CharSequence contentDescription);

    @Override
    CharSequence getContentDescription();

    SupportMenuItem setTooltipText(CharSequence tooltipText);

    @Override
    CharSequence getTooltipText();

    @Override
    MenuItem setIconTintList(ColorStateList colorStateList);

    @Override
    ColorStateList getIconTintList();

    @Override
    MenuItem setIconTintMode(PorterDuff.Mode mode);

    @Override
    PorterDuff.Mode getIconTintMode();

    @Override
    MenuItem setActionView(View view);

    @Override
    MenuItem setActionView(int resId);

    @Override
    void setShowAsAction(int actionEnum);

    /**
     * Chained setter for the provider that getSupportActionProvider reads back; like the content
     * description and tooltip setters, it returns SupportMenuItem.
     */
    SupportMenuItem setSupportActionProvider(SupportActionProvider actionProvider);

    SupportActionProvider getSupportActionProvider();

    @Override
    int getAlphabeticModifiers();

    @Override
    int getNumericModifiers();

    @Override
    View getActionView();

    @Override
    boolean expandActionView();

    @Override
    boolean collapseActionView();

    @Override
    boolean isActionViewExpanded();
}
