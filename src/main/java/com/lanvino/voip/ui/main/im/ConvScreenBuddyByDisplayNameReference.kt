package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

/* Bound reference to the presenter's 'getBuddyByDisplayName' method. */
internal class ConvScreenBuddyByDisplayNameReference(presenter: ConvPresenter) :
    Function1<String, XmppBuddy?> by presenter::getBuddyByDisplayName
