/*
 * Applies the gui_view entries of the response's first gui_view_list to hidden/read-only
 * visibility state. Views whose name starts with GuiViewAccount update account templates from
 * request.accountTemplatesProvider, and all other views update the ESetting.GuiVisibilities map in
 * request.settings. Both paths look up ProvisioningMaps.guiViewsMap, where the null key lists the
 * view's own paths and named keys list the paths of its elem children. Both resolve each hide/ro
 * pair through determineVisibility against values from SettingDefaults. The templates are saved
 * once, after every view has been handled.
 */
package com.lanvino.common.controller.provisioning.core.processors

import android.text.TextUtils
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.CaseInsensitiveStringMap
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccTemplateType
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.Variant
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class GuiViewListProcessor : IProvisioningXmlProcessor {
    
    override fun process(request: ProvisioningRequest) {
        val viewListElements = request.responseDoc?.getElementsByTagName("gui_view_list")
        // Returning here also skips saveTemplates, so nothing is persisted when the list is
        // absent.
        val viewListElement = viewListElements?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - Gui view list not found")
            return
        }
        
        val viewElements = viewListElement.getElementsByTagName("gui_view")
        for (i in 0..<viewElements.length) {
            val viewElement = viewElements.item(i) as Element
            val viewName = viewElement.getAttribute("name")
            // The prefix test is case-sensitive, so a view named guiViewAccount goes through
            // processGuiView instead.
            if (viewName.startsWith("GuiViewAccount")) {
                processAccountGuiView(viewElement, request)
            } else {
                processGuiView(viewElement, request)
            }
        }
        // Runs after the loop so that the edits of several account views are saved together; it
        // runs even when no account view was present.
        request.accountTemplatesProvider!!.saveTemplates()
    }
    
    /**
     * Applies a gui view element to the global gui visibility setting
     */
    private fun processGuiView(guiViewElement: Element, request: ProvisioningRequest) {
        val viewName = guiViewElement.getAttribute("name")
        
        // Get view elements map for this view
        val viewElemMap = ProvisioningMaps.guiViewsMap[viewName]
        if (viewElemMap == null) {
            Log.w(TAG, "processGuiView - unknown gui view: $viewName")
            return
        }
        
        // Get current visibilities from settings
        val guiVisibilityMap: MutableMap<EGuiElement, EGuiVisibility> =
            request.settings!!.getMap<EGuiElement, EGuiVisibility>(
                ESetting.GuiVisibilities,
                EGuiElement::class.java,
                EGuiVisibility::class.java
            ) as MutableMap<EGuiElement, EGuiVisibility>
        
        // The defaults serve only as a fallback when hide or ro fails to parse. The current map
        // entry is never a fallback, so an element that sets only hide also resets its read-only
        // flag to the default.
        val settingDefaults = SettingDefaults.get(request.context)
        val guiVisibilities = settingDefaults.guiVisibilities
        
        // Get paths visibility and apply to top-level view elements
        val hideStr = guiViewElement.getAttribute("hide")
        val roStr = guiViewElement.getAttribute("ro")
        
        // The view's own paths change only when the view element carries a non-empty hide or ro;
        // otherwise only its elem children apply.
        if (!TextUtils.isEmpty(hideStr) || !TextUtils.isEmpty(roStr)) {
            val paths = viewElemMap[null]
            if (paths == null) {
                Log.w(TAG, "processGuiView - gui view does not have defined gui element: $viewName")
            } else {
                for (path in paths) {
                    guiVisibilityMap[path] = determineVisibility(
                        hideStr, roStr,
                        guiVisibilities[path]
                    )
                }
            }
        }
        
        // Process elements
        val elemElements = guiViewElement.getElementsByTagName("elem")
        // Elem entries run after the view-level paths, so where a path appears in both, the elem's
        // result overwrites the view's.
        for (j in 0..<elemElements.length) {
            val elemElement = elemElements.item(j) as Element
            val elementName = elemElement.getAttribute("name")
            val paths = viewElemMap[elementName]
            if (paths == null) {
                Log.w(TAG, "processGuiView - unknown gui view element: $viewName/$elementName")
            } else {
                val hide = elemElement.getAttribute("hide")
                val ro = elemElement.getAttribute("ro")
                for (path in paths) {
                    guiVisibilityMap[path] = determineVisibility(hide, ro, guiVisibilities[path])
                }
            }
        }
        
        request.settings!!.set(ESetting.GuiVisibilities, guiVisibilityMap)
    }
    
    /**
     * Process gui view element for account templates
     */
    private fun processAccountGuiView(guiViewElement: Element, request: ProvisioningRequest) {
        val viewName = guiViewElement.getAttribute("name")
        
        // Determine template type
        var templateType = EAccTemplateType.Generic
        if (viewName.contains("Provisioned")) {
            templateType = EAccTemplateType.Provisioned
        } else if (viewName.contains("Provider")) {
            templateType = EAccTemplateType.Branded
        }
        
        // templates is dereferenced with !! only inside the branches that found matching paths.
        val templates = request.accountTemplatesProvider!!.getAccountTemplates(templateType)
        
        // Get view elements map for this view
        val viewElemMap: CaseInsensitiveStringMap<Array<EGuiElement>>? =
            if (viewName.contains("Advanced")) {
                ProvisioningMaps.guiViewsMap["GuiViewAccountAdvanced"] as CaseInsensitiveStringMap<Array<EGuiElement>>?
            } else if (viewName.contains("Features")) {
                ProvisioningMaps.guiViewsMap["GuiViewAccountFeatures"] as CaseInsensitiveStringMap<Array<EGuiElement>>?
            } else {
                ProvisioningMaps.guiViewsMap["GuiViewAccount"] as CaseInsensitiveStringMap<Array<EGuiElement>>?
            }
        
        // Get paths visibility and apply to top-level view elements
        val hideStr = guiViewElement.getAttribute("hide")
        val roStr = guiViewElement.getAttribute("ro")
        
        if (!TextUtils.isEmpty(hideStr) || !TextUtils.isEmpty(roStr)) {
            val paths = viewElemMap?.get(null)
            if (paths == null) {
                Log.w(TAG, "processGuiView - gui view does not have defined gui element: $viewName")
            } else {
                // Each template falls back to the generic template for its own account type, not
                // to its current visibility; when there is no generic template, both fallbacks are
                // false.
                for (template in templates!!) {
                    val settingDefaults = SettingDefaults.get(request.context)
                    val defaultTmpl = settingDefaults.getGenericTemplate(template.accountType)
                    
                    for (path in paths) {
                        template.setVisibility(path, determineVisibility(
                            hideStr, roStr,
                            defaultTmpl?.getVisibility(path)
                        ))
                    }
                }
            }
        }
        
        // Process elements
        val elemElements = guiViewElement.getElementsByTagName("elem")
        for (j in 0..<elemElements.length) {
            val elemElement = elemElements.item(j) as Element
            val elementName = elemElement.getAttribute("name")
            val paths = viewElemMap?.get(elementName)
            if (paths == null) {
                Log.w(TAG, "processGuiView - unknown gui view element: $viewName/$elementName")
            } else {
                val hide = elemElement.getAttribute("hide")
                val ro = elemElement.getAttribute("ro")
                // The same fallback rule applies per elem, and later elems overwrite earlier ones
                // that share a path.
                for (template in templates!!) {
                    val settingDefaults = SettingDefaults.get(request.context)
                    val defaultTmpl = settingDefaults.getGenericTemplate(template.accountType)
                    
                    for (path in paths) {
                        template.setVisibility(path, determineVisibility(
                            hide, ro, defaultTmpl?.getVisibility(path)
                        ))
                    }
                }
            }
        }
    }
    
    /**
     * Parses hide and ro independently as Variant booleans. Any exception makes that flag null,
     * which then falls back to defaultVis, and a null defaultVis counts as false. For example, if
     * hide parses to true, ro throws, and the default is hidden=false, readonly=true, the result
     * is EGuiVisibility.get(true, true).
     */
    private fun determineVisibility(hide: String, ro: String, defaultVis: EGuiVisibility?): EGuiVisibility {
        val defaultHide = defaultVis?.hidden ?: false
        val defaultRo = defaultVis?.readonly ?: false
        
        val hideVal = try {
            Variant(Variant.EVariantType.eBoolean, hide).getBoolean()
        } catch (e: Exception) {
            null
        }
        
        val roVal = try {
            Variant(Variant.EVariantType.eBoolean, ro).getBoolean()
        } catch (e: Exception) {
            null
        }
        
        return EGuiVisibility.get(hideVal ?: defaultHide, roVal ?: defaultRo)
    }
    
    companion object {
        private const val TAG = "GuiViewListProcessor"
    }
}
