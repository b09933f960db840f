/*
 * Static factories return the navigation actions leaving the home fragment, one per action id,
 * each an ActionOnlyNavDirections carrying no arguments; the private constructor keeps the class
 * from being instantiated.
 */
package com.dalrotix.socialdownload.view.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalrotix.socialdownload.R;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  public static NavDirections atcOpenInsHomeFragment() {
    return new ActionOnlyNavDirections(R.id.atcOpenInsHomeFragment);
  }

  public static NavDirections atcOpenFbHomeFragment() {
    return new ActionOnlyNavDirections(R.id.atcOpenFbHomeFragment);
  }

  public static NavDirections atcOpenTiktokHomeFragment() {
    return new ActionOnlyNavDirections(R.id.atcOpenTiktokHomeFragment);
  }
}
