/*
 * Holds the request codes passed when starting activities for a result, one per purpose, so the
 * returned result can be matched to its request.
 */
package com.lanvino.common.uiframework.activities

object StartActivityForResultRequestCode {
    const val REQ_CODE_DOZE_PERMISSION: Int = 1
    const val DRAW_OVERLAYS_CALL_HEADS_SCREEN: Int = 2
    const val DRAW_OVERLAYS_CALL_PREFERENCES_SCREEN: Int = 3
    const val DRAW_OVERLAYS_PTT_COORDINATOR_SCREEN: Int = 4
    const val DRAW_OVERLAYS_CONTACT_LIST_PTT: Int = 5
    const val LOCATION_SERVICES_WIZARD: Int = 17
    const val LOCATION_SERVICES_PTT_SCREEN: Int = 18
    /**
     * The hex values are 69, 210 and 211 in decimal, and all twelve codes differ.
     */
    const val GET_CONTACT_PHOTO_CROP: Int = 0x45
    const val GET_CONTACT_PHOTO_GALLERY: Int = 0xd2
    const val GET_CONTACT_PHOTO_CAMERA: Int = 0xd3
    const val GET_FILES_FROM_SAF: Int = 500
    const val INTENT_CODE_VOICE_INPUT_IM: Int = 524
}
