/*
 * Builds, once when the object is first used, the case-insensitive tables that turn names in a
 * provisioning response into settings, account settings, codecs or GUI elements. Most tables key
 * every enum constant by its name. addSection adds a second, section-style key for settings with a
 * given name prefix. guiViewsMap nests one table per group element, mapping each element under the
 * group to itself and its descendants.
 */
package com.lanvino.common.controller.provisioning.core.maps

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ECodecType
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.controller.settings.gui.EGuiElementType

/**
 * Which setting, codec or GUI element each name of a provisioning response stands for. Names are
 * the names of the settings and elements themselves, compared without regard to case; data of a
 * section ("BLF/", "SCA/", "Intercom/", "LdapMap/") may also be named without the section's
 * prefix of the setting name.
 */
object ProvisioningMaps {

    /** core_data_list: every setting by name; "BLF/x", "SCA/x", "Intercom/x" for BlfX, ScaX, IntercomX. */
    @JvmField
    val coreDataMap = CaseInsensitiveStringMap<ESetting>().apply {
        ESetting.values().forEach { put(it.name, it) }
        addSection("BLF/", "Blf")
        addSection("SCA/", "Sca")
        addSection("Intercom/", "Intercom")
    }

    /** app_data_list: every setting by name. */
    @JvmField
    val appDataMap = settingsByName()

    /** gui_data_list: every setting by name. */
    @JvmField
    val guiDataMap = settingsByName()

    /** ldap_data_list: LDAP settings by name and without their "Ldap" prefix; "LdapMap/x" for LdapFilterX. */
    @JvmField
    val ldapDataMap = CaseInsensitiveStringMap<ESetting>().apply {
        ESetting.values().filter { it.name.startsWith("Ldap") }.forEach {
            put(it.name, it)
            // A setting named LdapX is stored under both LdapX and X; if two settings leave the
            // same rest, put overwrites, so the later one in enum order wins.
            put(it.name.removePrefix("Ldap"), it)
        }
        // LdapFilterX is thus reachable as LdapFilterX, as FilterX, and as LdapMap/X.
        addSection("LdapMap/", "LdapFilter")
    }

    /** Account data: every account setting by name. */
    @JvmField
    val accountDataMap = CaseInsensitiveStringMap<EAccountSetting>().apply {
        EAccountSetting.values().forEach { put(it.name, it) }
    }

    /** Codec lists: every codec by name. */
    @JvmField
    val codecMap = CaseInsensitiveStringMap<ECodecType>().apply {
        ECodecType.values().forEach { put(it.name, it) }
    }

    /** gui_behaviour_list: a setting, or else a GUI element (hidden or not), by name. */
    @JvmField
    val guiBehavioursMap = CaseInsensitiveStringMap<Any>().apply {
        EGuiElement.values().forEach { put(it.name, it) }
        // Settings are put after GUI elements, so put lets the setting replace a GUI element of
        // the same name.
        ESetting.values().forEach { put(it.name, it) }
    }

    /**
     * gui_view_list: for the view "GuiView" + a group element, its elements by name, each standing
     * for itself and everything under it; the null key stands for the whole view.
     * GuiViewAccount, GuiViewAccountAdvanced and GuiViewAccountFeatures are the account screens.
     */
    @JvmField
    val guiViewsMap = CaseInsensitiveStringMap<CaseInsensitiveStringMap<Array<EGuiElement>>>().apply {
        EGuiElement.values().filter { it.type.isGroup || it.type == EGuiElementType.GenericGroup }.forEach {
            put("GuiView" + it.name, viewOf(it))
        }
        put("GuiViewAccount", viewOf(EGuiElement.RootAccountPrefScreen))
        put("GuiViewAccountAdvanced", viewOf(EGuiElement.AccountAdvanced))
        put("GuiViewAccountFeatures", viewOf(EGuiElement.AccountExtras))
    }

    private fun settingsByName() = CaseInsensitiveStringMap<ESetting>().apply {
        ESetting.values().forEach { put(it.name, it) }
    }

    /**
     * Adds the key section + rest for each setting whose name starts with namePrefix, keeping the
     * full name. For example, with BLF/ and Blf, a setting BlfX is also found as BLF/X or blf/x.
     */
    private fun CaseInsensitiveStringMap<ESetting>.addSection(section: String, namePrefix: String) {
        ESetting.values().filter { it.name.startsWith(namePrefix) }.forEach {
            put(section + it.name.removePrefix(namePrefix), it)
        }
    }

    private fun subtree(element: EGuiElement): List<EGuiElement> {
        val result = mutableListOf(element)
        element.children.filterIsInstance<EGuiElement>().forEach { result.addAll(subtree(it)) }
        return result
    }

    private fun viewOf(view: EGuiElement) = CaseInsensitiveStringMap<Array<EGuiElement>>().apply {
        put(null, subtree(view).toTypedArray())
        // drop(1) skips the view element, already under the null key. For example, view G with
        // child A whose child is B gives null to [G, A, B], A to [A, B] and B to [B].
        subtree(view).drop(1).forEach { put(it.name, subtree(it).toTypedArray()) }
    }
}
