/*
 * Binds the developer_setting_item layout: a LinearLayout root holding an ImageView and three
 * TextViews for the name, value and default value. Callers obtain a binding either through
 * inflate, which creates the root detached, optionally adds it to a parent, then calls bind, or by
 * calling bind directly on an existing view. bind looks up the four ids in a fixed order, throws
 * on the first one absent, and builds the instance only when all are present.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class DeveloperSettingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Despite the checkbox id, this is an ImageView, so it has no checked state of its own. Any
   * checked look must be set through its image.
   */
  @NonNull
  public final ImageView developerSettingItemCheckbox;

  /**
   * The default value and the current value are two separate TextViews. Nothing here copies or
   * compares their text.
   */
  @NonNull
  public final TextView developerSettingItemDefaultValue;

  @NonNull
  public final TextView developerSettingItemName;

  @NonNull
  public final TextView developerSettingItemValue;

  private DeveloperSettingItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView developerSettingItemCheckbox,
      @NonNull TextView developerSettingItemDefaultValue,
      @NonNull TextView developerSettingItemName, @NonNull TextView developerSettingItemValue) {
    this.rootView = rootView;
    this.developerSettingItemCheckbox = developerSettingItemCheckbox;
    this.developerSettingItemDefaultValue = developerSettingItemDefaultValue;
    this.developerSettingItemName = developerSettingItemName;
    this.developerSettingItemValue = developerSettingItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeveloperSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeveloperSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false. When a parent is given, it only supplies layout
    // params at this point.
    View root = inflater.inflate(R.layout.developer_setting_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperSettingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: on a root missing only developer_setting_item_value, the first three lookups
      // pass. id is then set to that fourth id and the break skips the constructor, so the
      // exception names developer_setting_item_value.
      id = R.id.developer_setting_item_checkbox;
      ImageView developerSettingItemCheckbox = rootView.findViewById(id);
      if (developerSettingItemCheckbox == null) {
        break missingId;
      }

      id = R.id.developer_setting_item_default_value;
      TextView developerSettingItemDefaultValue = rootView.findViewById(id);
      if (developerSettingItemDefaultValue == null) {
        break missingId;
      }

      id = R.id.developer_setting_item_name;
      TextView developerSettingItemName = rootView.findViewById(id);
      if (developerSettingItemName == null) {
        break missingId;
      }

      id = R.id.developer_setting_item_value;
      TextView developerSettingItemValue = rootView.findViewById(id);
      if (developerSettingItemValue == null) {
        break missingId;
      }

      // Runs only when all four lookups succeeded. The LinearLayout cast throws ClassCastException
      // if rootView is another type.
      return new DeveloperSettingItemBinding((LinearLayout) rootView, developerSettingItemCheckbox,
          developerSettingItemDefaultValue, developerSettingItemName, developerSettingItemValue);
    }
    // Runs only after a break; the id still holds the lookup that returned null, and its resource
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
