/*
 * Walks every account setting and group element once and fills in the generic template's
 * visibilities. Each change is written both to the working map and to the template.
 */
package com.lanvino.common.controller.settings.core.utils;

import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElementType;

import java.util.Map;

/**
 * Completes the GUI visibilities of a generic account template, the last level templates fall
 * back to: every account element gets a visibility, and an element inside a hidden group is
 * hidden too.
 */
public class VisibilitiesHelper {
	private static final String TAG = "VisibilitiesHelper";

	public static void fixAccountTemplateVisibilities(AccountTemplate template) {
		Map<EGuiElement, EGuiVisibility> visibilities = template.getVisibilities(false);
		// Parents are declared before their children, so a group is settled before its elements.
		for (EGuiElement element : EGuiElement.values()) {
			if (element.getType() != EGuiElementType.AccountSetting && element.getType() != EGuiElementType.AccountSettingGroup)
				continue;

			EGuiElement parent = element.getParent();
			// A parent with no entry gives null and does not hide its child.
			EGuiVisibility parentVisibility = parent == null ? null : visibilities.get(parent);
			EGuiVisibility visibility = visibilities.get(element);

			// Hiding wins over a missing value, so an element with no entry under a hidden group
			// becomes Hidden; an existing value under a visible group is kept.
			if (parentVisibility == EGuiVisibility.Hidden && visibility != EGuiVisibility.Hidden) {
				visibility = EGuiVisibility.Hidden;
			} else if (visibility == null) {
				visibility = EGuiVisibility.Enabled;
			} else {
				continue;
			}
			// The map write lets later elements see this one as a hidden parent, so hiding
			// cascades down nested groups.
			visibilities.put(element, visibility);
			template.setVisibility(element, visibility);
		}
	}
}
