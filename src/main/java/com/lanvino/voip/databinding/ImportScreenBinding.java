/*
 * Holds the import screen's root layout and its logo image as one fixed pair. inflate builds the
 * tree from the layout resource and passes its root to bind, which looks up the single required
 * child and throws if it is absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ImportScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fragmentLoginLogo;

  private ImportScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fragmentLoginLogo) {
    this.rootView = rootView;
    this.fragmentLoginLogo = fragmentLoginLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the inflater return the layout root for bind; attaching
    // afterwards by hand needs a non-null parent.
    View root = inflater.inflate(R.layout.import_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportScreenBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID reported in the exception.
    int id;
    // With one required view, the exception can only name fragment_login_logo.
    missingId: {
      id = R.id.fragment_login_logo;
      ImageView fragmentLoginLogo = (ImageView) rootView.findViewById(id);
      if (fragmentLoginLogo == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ImportScreenBinding((RelativeLayout) rootView, fragmentLoginLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
