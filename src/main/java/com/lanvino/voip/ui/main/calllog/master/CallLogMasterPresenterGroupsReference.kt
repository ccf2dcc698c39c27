/*
 * Bound property reference to CallLogMasterPresenter.groups, built on the Kotlin runtime's
 * PropertyReference0Impl from the owner class, the property name and the JVM getter signature.
 */
package com.lanvino.voip.ui.main.calllog.master

import kotlin.jvm.internal.PropertyReference0Impl

/**
 * The descriptor string has to match the getter's JVM signature, or reflection on this reference
 * will not find it.
 */
internal class CallLogMasterPresenterGroupsReference (
        presenter: CallLogMasterPresenter
) : PropertyReference0Impl(
        presenter,
        CallLogMasterPresenter::class.java,
        "groups",
        "getGroups()Lcom/lanvino/voip/ui/main/calllog/callloglist/list/ListContainer;",
        0
) {
    /**
     * Same bound groups reference as [CallLogMasterPresenterLayoutTypeGroupsReference]; it reads the presenter's current groups on
     * every call.
     */
    override fun get(): Any? = (receiver as CallLogMasterPresenter).groups
}
