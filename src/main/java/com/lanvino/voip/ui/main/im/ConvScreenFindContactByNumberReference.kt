package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

/* Bound reference to the graph's 'findContactByNumber' method. */
internal class ConvScreenFindContactByNumberReference(receiver: BriaGraph) :
    Function1<String?, FindContactResult?> by receiver::findContactByNumber
