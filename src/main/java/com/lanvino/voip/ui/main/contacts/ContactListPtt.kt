package com.lanvino.voip.ui.main.contacts

//_______________________________________________________________________________________________
private const val TAG = "ContactListPtt"
