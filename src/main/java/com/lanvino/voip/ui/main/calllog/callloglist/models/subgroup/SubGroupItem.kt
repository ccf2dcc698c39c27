/*
 * Marker type for sub-level call log rows, which share only CallLogItemBase.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup

import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

interface SubGroupItem : CallLogItemBase
