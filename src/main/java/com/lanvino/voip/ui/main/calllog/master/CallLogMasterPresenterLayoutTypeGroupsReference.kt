package com.lanvino.voip.ui.main.calllog.master

import kotlin.jvm.internal.PropertyReference0Impl

/**
 * Bound reference to the groups property, used by onLayoutTypeChanged in [CallLogMasterPresenter]
 */
internal class CallLogMasterPresenterLayoutTypeGroupsReference (
        presenter: CallLogMasterPresenter
) : PropertyReference0Impl(
        presenter,
        CallLogMasterPresenter::class.java,
        "groups",
        "getGroups()Lcom/lanvino/voip/ui/main/calllog/callloglist/list/ListContainer;",
        0
) {
    /**
     * Reads groups from the bound presenter each time it is called, so it always returns the
     * current value rather than a snapshot.
     */
    override fun get(): Any? = (receiver as CallLogMasterPresenter).groups
}
