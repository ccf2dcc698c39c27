package com.lanvino.common.mdm.gd;

/**
 * Listener of the Good Dynamics service client (replies of AppKinetics services such as mail or
 * browser), handed to GoodLibraryWrapper; this build has no library that sends replies.
 */
public class GoodServiceListener {
}
