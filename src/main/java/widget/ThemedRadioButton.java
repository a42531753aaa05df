/*
 * Radio button that wraps its context in a theme overlay, checks the theme, and reads three styled
 * attributes: index 0 for button tint, index 1 for ripple color and index 2 for a flag that
 * enables material theme colors. When the flag is set and no tint was given, attaching to a window
 * applies a four-state tint list that is built from theme colors once and then cached.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import com.valtavio.touch.R;

import compat.widget.TintableRadioButton;

import app.compat.ResourceColors;
import app.compat.ThemeColors;

import res.Styleables;

import theme.ThemeOverlay;

import themecheck.ThemeValidator;

public final class ThemedRadioButton extends TintableRadioButton{
  /**
   * Rows are matched in order and the first match wins; the indices line up with colorStates:
   * enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked.
   */
  public static final int[][] stateColors = new int[][] { { android.R.attr.state_enabled, android.R.attr.state_checked }, { android.R.attr.state_enabled, -android.R.attr.state_checked }, { -android.R.attr.state_enabled, android.R.attr.state_checked }, { -android.R.attr.state_enabled, -android.R.attr.state_checked } };
  public ColorStateList materialThemeTintList;
  public boolean useMaterialThemeColors;

  public ThemedRadioButton(Context context, AttributeSet attrs){
    super(ThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton, new int[0]), attrs, R.attr.radioButtonStyle);
    Context context2 = getContext();
    int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    ThemeValidator.validateTheme(context2, attrs, R.attr.radioButtonStyle, defStyleRes);
    ThemeValidator.validateAttributes(context2, attrs, Styleables.radioButtonAttrs, R.attr.radioButtonStyle, defStyleRes, new int[0]);
    TypedArray attributes = context2.obtainStyledAttributes(attrs, Styleables.radioButtonAttrs, R.attr.radioButtonStyle, defStyleRes);
    if (attributes.hasValue(0)) {
      setButtonTintList(ResourceColors.getColorStateList(context2, attributes, 0));
    }

    if (attributes.hasValue(1)) {
      setRippleColor(ResourceColors.getColorStateList(context2, attributes, 1));
    }

    useMaterialThemeColors = attributes.getBoolean(2, false);
    // Recycled only after the last read at index 2; reading after recycle is not allowed.
    attributes.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so later theme changes are not reflected after the first call.
    if (materialThemeTintList == null) {
      int[] colorStates = new int[stateColors.length];
      int colorControlActivated = ThemeColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = ThemeColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = ThemeColors.getColor(this, R.attr.colorSurface);
      // Each color comes from ThemeColors.layer over colorSurface: checked+enabled uses
      // colorControlActivated at 1.0, unchecked+enabled uses colorOnSurface at 0.54, and both
      // disabled states use colorOnSurface at 0.38.
      colorStates[0] = ThemeColors.layer(colorSurface, colorControlActivated, 1.0F);
      colorStates[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54F);
      colorStates[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
      colorStates[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
      materialThemeTintList = new ColorStateList(stateColors, colorStates);
    }

    return materialThemeTintList;
  }

  private void setRippleColor(ColorStateList rippleColor) {
    if (rippleColor != null) {
      Drawable buttonDrawable = getBackground();
      // Unwraps one DrawableWrapper level; a background that is not a RippleDrawable, or a null
      // color, leaves the ripple unchanged.
      if (buttonDrawable instanceof DrawableWrapper) {
        buttonDrawable = ((DrawableWrapper)buttonDrawable).getDrawable();
      }

      if (buttonDrawable instanceof RippleDrawable) {
        ((RippleDrawable)buttonDrawable).setColor(rippleColor);
      }
    }

  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A tint taken from attribute 0 is kept, because theme colors apply only when no tint list is
    // set.
    if (useMaterialThemeColors && getButtonTintList() == null){
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors){
      setButtonTintList(getMaterialThemeColorsTintList());
    }else{
      // Turning the flag off clears all button tint, including one set from attributes.
      setButtonTintList(null);
    }
  }
}
