package com.lanvino.voip.ui.main.im

import kotlin.reflect.KProperty0

/* Bound reference to the presenter's 'isChatRoom' property. */
internal class ConvScreenIsChatRoomReference(presenter: ConvPresenter) :
    KProperty0<Boolean> by presenter::isChatRoom
