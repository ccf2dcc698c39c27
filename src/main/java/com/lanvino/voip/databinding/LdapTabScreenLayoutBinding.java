/*
 * Binds the tab screen layout, giving typed access to its recycler list, description text and
 * progress bar under a linear root. inflate builds the tree from the layout resource and passes
 * its root to bind. bind resolves the three children by ID in order and either returns a holder
 * for all of them or throws, naming the first one absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class LdapTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView ldapTabLayoutRecycler;

  @NonNull
  public final TextView ldapTabScreenDesc;

  @NonNull
  public final ProgressBar ldapTabScreenProgress;

  /**
   * Reached only through bind, so every argument has already been checked non-null.
   */
  private LdapTabScreenLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView ldapTabLayoutRecycler, @NonNull TextView ldapTabScreenDesc,
      @NonNull ProgressBar ldapTabScreenProgress) {
    this.rootView = rootView;
    this.ldapTabLayoutRecycler = ldapTabLayoutRecycler;
    this.ldapTabScreenDesc = ldapTabScreenDesc;
    this.ldapTabScreenProgress = ldapTabScreenProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LdapTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root is detached and has no
    // layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LdapTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the inflater returns the layout root for bind rather than
    // the parent; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ldap_tab_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LdapTabScreenLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID reported in the exception.
    int id;
    // If the recycler and the progress bar are both missing, the exception names
    // ldap_tab_layout_recycler, because it is checked first.
    missingId: {
      id = R.id.ldap_tab_layout_recycler;
      RecyclerView ldapTabLayoutRecycler = (RecyclerView) rootView.findViewById(id);
      if (ldapTabLayoutRecycler == null) {
        break missingId;
      }

      id = R.id.ldap_tab_screen_desc;
      TextView ldapTabScreenDesc = (TextView) rootView.findViewById(id);
      if (ldapTabScreenDesc == null) {
        break missingId;
      }

      id = R.id.ldap_tab_screen_progress;
      ProgressBar ldapTabScreenProgress = (ProgressBar) rootView.findViewById(id);
      if (ldapTabScreenProgress == null) {
        break missingId;
      }

      return new LdapTabScreenLayoutBinding((LinearLayout) rootView, ldapTabLayoutRecycler,
          ldapTabScreenDesc, ldapTabScreenProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
