/*
 * Maps a theme index to its display name, style, profile background, button background and stored
 * preference value through parallel arrays that share one index order. init fills a map from style
 * to localized name, which themeNameFromThemeResource and themeResourceIdFromThemeName need;
 * before init they return null and 0.
 */
package com.midevan.babybumpcore.util;

import android.content.Context;

import com.midevan.babybumpcore.R;

import java.util.HashMap;
import java.util.Map;

public class ThemeUtils {
  /**
   * Index i in every array, including sThemePrefValues, means the same theme across all eight
   * entries. Adding a theme needs an entry at the same position in each array.
   */
  private static int[] sThemeNames = { R.string.theme_pink, R.string.theme_blue, R.string.theme_spring, R.string.theme_winter, R.string.theme_fall, R.string.theme_purple, R.string.theme_grey, R.string.theme_summer };
  private static int[] sThemeResources = { R.style.BabyBumpThemePink, R.style.BabyBumpThemeBlue, R.style.BabyBumpThemeSpring, R.style.BabyBumpThemeWinter, R.style.BabyBumpThemeFall, R.style.BabyBumpThemePurple, R.style.BabyBumpThemeGrey, R.style.BabyBumpThemeSummer };
  private static int[] sThemeProfileBackgroundResources = { R.drawable.profile_background_pink, R.drawable.profile_background_blue, R.drawable.profile_background_spring, R.drawable.profile_background_winter, R.drawable.profile_background_fall, R.drawable.profile_background_purple, R.drawable.profile_background_grey, R.drawable.profile_background_summer };
  private static int[] sThemeFlatBackgroundButtonResources = { R.drawable.themed_bn_flat_rounded_bkgd_pink, R.drawable.themed_bn_flat_rounded_bkgd_blue, R.drawable.themed_bn_flat_rounded_bkgd_ecology, R.drawable.themed_bn_flat_rounded_bkgd_winter, R.drawable.themed_bn_flat_rounded_bkgd_fall, R.drawable.themed_bn_flat_rounded_bkgd_purple, R.drawable.themed_bn_flat_rounded_bkgd_grey, R.drawable.themed_bn_flat_rounded_bkgd_summer };
  /**
   * Keyed by style resource id and filled only by init; the names are localized at init time and
   * are not refreshed later.
   */
  private static Map<Integer, String> sThemeResourcesNames = new HashMap<Integer, String>();
  private static String[] sThemePrefValues = { "pink", "bluepicnic", "ecology", "wintersnow", "fallleaves", "purplepetals", "grey", "summer" };

  /**
   * Calling it again overwrites the same eight keys with freshly looked-up strings.
   */
  public static void init(Context context) {
    sThemeResourcesNames.put(R.style.BabyBumpThemePink, context.getString(R.string.theme_pink));
    sThemeResourcesNames.put(R.style.BabyBumpThemeBlue, context.getString(R.string.theme_blue));
    sThemeResourcesNames.put(R.style.BabyBumpThemeSpring, context.getString(R.string.theme_spring));
    sThemeResourcesNames.put(R.style.BabyBumpThemeWinter, context.getString(R.string.theme_winter));
    sThemeResourcesNames.put(R.style.BabyBumpThemeFall, context.getString(R.string.theme_fall));
    sThemeResourcesNames.put(R.style.BabyBumpThemePurple, context.getString(R.string.theme_purple));
    sThemeResourcesNames.put(R.style.BabyBumpThemeGrey, context.getString(R.string.theme_grey));
    sThemeResourcesNames.put(R.style.BabyBumpThemeSummer, context.getString(R.string.theme_summer));
  }

  /**
   * An index outside 0 to getNumThemes() - 1 throws ArrayIndexOutOfBoundsException, as in the
   * other index getters.
   */
  public static int getThemeNameResourceId(int resourceIndex) {
    return sThemeNames[resourceIndex];
  }

  public static String getThemeName(Context applicationContext, int resourceIndex) {
    return applicationContext.getString(getThemeNameResourceId(resourceIndex));
  }

  public static int getNumThemes() {
    return sThemeNames.length;
  }

  public static int getThemeStyleResource(int resourceIndex) {
    return sThemeResources[resourceIndex];
  }

  public static int getProfileBackgroundDrawable(int resourceIndex) {
    return sThemeProfileBackgroundResources[resourceIndex];
  }

  public static int getFlatRoundedBackgroundResource(int resourceIndex) {
    return sThemeFlatBackgroundButtonResources[resourceIndex];
  }

  /**
   * Returns null for an unknown id or before init.
   */
  public static String themeNameFromThemeResource(int resourceId) {
    return sThemeResourcesNames.get(resourceId);
  }

  /**
   * Linear scan over the map; returns 0 when no name matches, including for a null themeName or
   * before init.
   */
  public static int themeResourceIdFromThemeName(String themeName) {
    for (int key : sThemeResourcesNames.keySet()) {
      String name = sThemeResourcesNames.get(key);
      if (name.equals(themeName)) {
        return key;
      }
    }
    return 0;
  }

  public static String themePrefValue(int resourceIndex) {
    return sThemePrefValues[resourceIndex];
  }

  /**
   * Finds the position of the value and returns the style at the same index, e.g. "ecology" is at
   * index 2 and gives BabyBumpThemeSpring. 0, which Android never assigns as a resource id, means
   * not found.
   */
  public static int getThemeStyleFromPrefValue(String themePrefValue) {
    for (int i = 0; i < sThemePrefValues.length; i++) {
      String themePrefValueTemp = sThemePrefValues[i];
      if (themePrefValueTemp.equals(themePrefValue)) {
        int themeResource = sThemeResources[i];
        return themeResource;
      }
    }
    return 0;
  }
}
