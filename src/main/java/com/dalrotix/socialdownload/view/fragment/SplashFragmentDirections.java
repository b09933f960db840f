/*
 * Wraps the atcOpenHomeScreen action id in argument-free NavDirections for leaving the splash
 * fragment; the private constructor blocks instantiation.
 */
package com.dalrotix.socialdownload.view.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalrotix.socialdownload.R;

public class SplashFragmentDirections {
  private SplashFragmentDirections() {
  }

  public static NavDirections atcOpenHomeScreen() {
    return new ActionOnlyNavDirections(R.id.atcOpenHomeScreen);
  }
}
