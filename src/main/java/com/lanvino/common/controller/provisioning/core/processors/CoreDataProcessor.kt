/*
 * Reads the core_data_list element of a provisioning response into the request's settings. Each
 * data child is looked up by name in ProvisioningMaps.coreDataMap, parsed with
 * ProcessorUtils.parse against the matching ESetting and stored, and a non-empty SNS URL also sets
 * the SNS type. After that, the optional codec_list is split into WiFi audio, cell audio and video
 * lists. Each list goes to processCodecs, which fills the codec priority and payload-type maps and
 * each codec's enabled setting. Both steps write straight into request.settings.
 */
package com.lanvino.common.controller.provisioning.core.processors

import android.text.TextUtils
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ECodecType
import com.lanvino.common.controller.settings.branding.EMediaType
import com.lanvino.common.controller.settings.branding.ESnsType
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class CoreDataProcessor : IProvisioningXmlProcessor {

    override fun process(request: ProvisioningRequest) {
        // Only the first core_data_list counts. If the document or the element is missing, an
        // error is logged and the method returns, so the codec list is skipped too.
        val coreDataListElement = request.responseDoc?.getElementsByTagName("core_data_list")?.item(0) as? Element
        if (coreDataListElement == null) {
            Log.e(TAG, "process() - Core data not found")
            return
        }

        ProcessorUtils.getChildrenByTagName(coreDataListElement, "data")
                .forEach {
                    val dataName = it.getAttribute("name")
                    val dataValue = it.getAttribute("value")

                    // Names absent from coreDataMap, or mapped to something that is not an
                    // ESetting, are logged and skipped without stopping the loop.
                    val setting: ESetting? = ProvisioningMaps.coreDataMap[dataName] as? ESetting
                    if (setting == null) {
                        Log.w(TAG, "process() - Unknown data element: $dataName")
                        return@forEach
                    }

                    val value = ProcessorUtils.parse(request, setting, dataValue)
                    // A null parse result leaves the existing setting as it was, and then the SNS
                    // type is not touched either.
                    if (value != null) {
                        request.settings!![setting] = value

                        // SNS server's API type is set automatically to Push or WebSocket
                        // when the URL for that server is set.

                        if (setting == ESetting.SnsPostUrl && dataValue.isNotEmpty()) {
                            // For example, a non-empty SnsPostUrl sets SnsType to Push and a
                            // non-empty SnsWebSocketUrl sets WebSocket, while an empty URL leaves
                            // SnsType alone. When both appear, the later data element wins.
                            request.settings!![ESetting.SnsType] = ESnsType.Push
                        } else if (setting == ESetting.SnsWebSocketUrl) {
                            if (dataValue.isNotEmpty()) {
                                request.settings!![ESetting.SnsType] = ESnsType.WebSocket
                            }
                        }
                    }
                }

        // getElementsByTagName searches all descendants, so codec_list is found even when nested
        // deeper. Each of its three sub-lists is optional and processed on its own.
        coreDataListElement.getElementsByTagName("codec_list").item(0)?.let { codecListElement ->
            val audioWifiCodecListElement = (codecListElement as Element).getElementsByTagName("codec_list_audio_wifi").item(0) as? Element

            if (audioWifiCodecListElement != null) {
                processCodecs(request, EMediaType.Audio, true, audioWifiCodecListElement)
            }

            val audioCellCodecListElement = codecListElement.getElementsByTagName("codec_list_audio_cell").item(0) as? Element
            if (audioCellCodecListElement != null) {
                processCodecs(request, EMediaType.Audio, false, audioCellCodecListElement)
            }

            // Video codecs have only a single entry (over WiFi), while Audio codecs have separate sets for WiFi and cell networks.

            val videoCodecListElement = codecListElement.getElementsByTagName("codec_list_video").item(0) as? Element
            if (videoCodecListElement != null) {
                processCodecs(request, EMediaType.Video, true, videoCodecListElement)
            }
        }
    }

    /**
     * Audio picks CodecPrioritiesWifi or CodecPrioritiesCell by isWifi, and any other media type
     * uses VideoCodecPriorities. The priority and payload-type maps are read from settings,
     * updated for each codec and written back at the end.
     */
    private fun processCodecs(request: ProvisioningRequest, mediaType: EMediaType, isWifi: Boolean, codecListElement: Element) {
        val codecPrioritiesSetting = if (mediaType == EMediaType.Audio) {
            if (isWifi) ESetting.CodecPrioritiesWifi else ESetting.CodecPrioritiesCell
        } else {
            ESetting.VideoCodecPriorities
        }

        val codecPriorities = request.settings!!.getMap<ECodecType, Int>(codecPrioritiesSetting, ECodecType::class.java, Integer::class.java)

        val codecPayloadTypes = request.settings!!.getMap<ECodecType, Int>(ESetting.CodecPayloadType, ECodecType::class.java, Integer::class.java)

        // Running default for codecs without a usable prio attribute. It starts at 300 and drops
        // by one for each such codec, so earlier codecs of that kind get larger values.
        var priority = 300
        val codecs = (codecListElement as Element).getElementsByTagName("codec")
        for (i in 0 until codecs.length) {
            val codec = codecs.item(i) as Element

            val codecName = codec.getAttribute("name")
            val enabled = codec.getAttribute("enabled")
            val priorityStr = codec.getAttribute("prio")
            val payloadTypeStr = codec.getAttribute("pt")

            val type = ProvisioningMaps.codecMap[codecName] as ECodecType?

            if (type == null) {
                Log.w(TAG, "processCodecs - Unknown codec type: $codecName")
                continue
            }

            // An explicit priority is offset by 300; codecs without a valid one take the
            // running default, which is then decremented.
            var codecPriority = priority
            // For codecs listed as no prio, prio="5", no prio, then prio="x": the first gets 300,
            // the second 305, the third 299 and the fourth 298, because only missing or unparsable
            // values decrement the default.
            if (TextUtils.isEmpty(priorityStr)) {
                --priority
            } else {
                try {
                    codecPriority = priorityStr.toInt() + 300
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "processCodecs - Invalid priority for codec ${type.name}: $priorityStr")
                    --priority
                }
            }

            codecPriorities[type] = codecPriority

            // A missing or non-numeric pt attribute leaves whatever payload type the map already
            // held for that codec.
            if (!TextUtils.isEmpty(payloadTypeStr)) {
                try {
                    codecPayloadTypes[type] = payloadTypeStr.toInt()
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "processCodecs - Invalid payload type for codec ${type.name}: $payloadTypeStr")
                }
            }

            // The enabled attribute is parsed against the codec's WiFi or cell setting, so a video
            // codec always writes its wifiSetting.
            val result = ProcessorUtils.parse(request,
                    if (isWifi) type.wifiSetting else type.cellSetting,
                    enabled)

            request.settings!![if (isWifi) type.wifiSetting else type.cellSetting] = result
        }

        // Both maps are stored even when no codec in the list was recognised.
        request.settings!![codecPrioritiesSetting] = codecPriorities
        request.settings!![ESetting.CodecPayloadType] = codecPayloadTypes
    }

    companion object {
        private const val TAG = "CoreDataProcessor"
    }
}
