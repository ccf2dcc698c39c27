/*
 * Serves a small request/response API over contacts and the user's own presence: each entry in
 * routes pairs a path with a private method that turns a Request into a Response. XML request
 * bodies are parsed with Simple XML's Persister, and results go back as DTOs wrapped in
 * Response.Body with a 200 status. Bad input gets 400 with a null body, as does a missing contact
 * or a lookup result type that is not handled. Own-presence reads and writes go through
 * ownPresenceManager, and an observer built from the event handler is attached to it at
 * construction so that it receives presence changes.
 */
package com.lanvino.common.briaapi.handlers.contacts

import android.Manifest
import android.content.Context
import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceStatus
import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceType
import com.lanvino.common.briaapi.handlers.contacts.dtos.setpresance.SetPresenceRequest
import com.lanvino.common.briaapi.handlers.contacts.dtos.statuscontact.ContactRequest
import com.lanvino.common.briaapi.handlers.contacts.dtos.statuscontact.ContactResponse
import com.lanvino.common.briaapi.handlers.contacts.dtos.statuspresance.PresenceResponse
import com.lanvino.common.briaapi.handlers.contacts.dtos.statussupportedpresence.SupportedPresenceResponse
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.PresenceStatuses
import com.lanvino.common.permission.PermissionChecker
import org.simpleframework.xml.core.Persister

/**
 * findContactByNumber is an injected lookup; statusContact calls it with the email field from the
 * request, not with a phone number.
 */
class ContactsHandler(
    eventHandler: EventHandler,
    private val findContactByNumber: (String) -> FindContactResult?,
    private val permissionChecker: PermissionChecker,
    private val context: Context,
    private val ownPresenceManager: OwnPresenceManager,
    private val presenceStatuses: PresenceStatuses
) : HandlerBase(eventHandler) {
    /**
     * Built once at construction; the method references are bound to this instance, and the
     * supportedPresence route ignores its Request through a lambda.
     */
    override val routes: List<Route> = mutableListOf(
        Route("/status/contact", this::statusContact),
        Route("/status/presence", this::getPresence),
        Route("/status/supportedPresence") { getSupportedPresence() },
        Route("/setPresence", this::setPresence)
    )

    // kept as a field so the weakly attached observer stays alive
    private val mOwnPresenceManagerObserver = OwnPresenceManagerObserver(eventHandler)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so
     * mOwnPresenceManagerObserver is already set here; moving this block above that field would
     * attach a null observer.
     */
    init {
        ownPresenceManager.observable.attachWeakObserver(mOwnPresenceManagerObserver)
    }


    /**
     * Returns 400 for a missing body, a missing READ_CONTACTS permission, no matching contact, a
     * VoiceMail, Ldap or Genband result, or a local contact without a sipBuddy. Only local
     * contacts with a sipBuddy and Xmpp results produce a 200 ContactResponse.
     */
    private fun statusContact(request: Request): Response {
        val bodyValue = request.body ?: return Response(
            header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
            body = null,
        )

        // Checked before any XML is parsed, so a request without permission never reaches the
        // contact lookup.
        if (!permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS))
            return Response(header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400), body = null)

        // Persister.read throws on XML it cannot map to ContactRequest; nothing here catches that,
        // so the exception reaches this method's caller instead of turning into a 400.
        val contactRequest = Persister().read(ContactRequest::class.java, bodyValue.xml)
        val emailAddress: String = contactRequest.email
        val contact = findContactByNumber(emailAddress) ?: return Response(
            header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
            body = null,
        )

        // This when is used as an expression with no else branch, so a new FindContactResult
        // subtype will not compile until it gets a branch here.
        return when (contact) {
            is FindContactResult.VoiceMail,
            is FindContactResult.Ldap,
            is FindContactResult.Genband -> {
                Response(
                    header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
                    body = null,
                )
            }

            is FindContactResult.LocalContact -> {
                val sipBuddy =
                    contact.sipBuddy ?: return Response(
                        header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
                        body = null,
                    )
                // One list per phone category of ContactXml, filled by the sub-type switch below.
                val fax: MutableList<String> = mutableListOf()
                val home: MutableList<String> = mutableListOf()
                val cell: MutableList<String> = mutableListOf()
                val other: MutableList<String> = mutableListOf()
                val work: MutableList<String> = mutableListOf()
                val pager: MutableList<String> = mutableListOf()
                val men: MutableList<String> = mutableListOf()

                // group the local contact's numbers by their phone sub-type
                sipBuddy.contact.phones
                    .filter { it.number.isNotEmpty() }
                    .forEach {
                        // Sub-types 1, 2, 3 and 6 each map to one list, and 4 and 5 both go to
                        // fax; any other value, such as 0 or 7, lands in other. Empty numbers were
                        // already dropped by the filter above, so a phone with subType 5 and
                        // number "" appears nowhere.
                        when (it.subType) {
                            1 -> {
                                home.add(it.number)
                            }

                            2 -> {
                                cell.add(it.number)
                            }

                            3 -> {
                                work.add(it.number)
                            }

                            4, 5 -> {
                                fax.add(it.number)
                            }

                            6 -> {
                                pager.add(it.number)
                            }

                            else -> {
                                other.add(it.number)
                            }
                        }
                    }
                // Null email entries and empty strings are both removed before the response is
                // built.
                val emails = sipBuddy.contact.emails.mapNotNull { it.email }
                    .filter { it.isNotEmpty() }
                val softphones = sipBuddy.contact.softphones.map { it.number }
                    .filter {
                        it.isNotEmpty()
                    }
                // The sipBuddy key, formatted as an email address, fills both jidAddresses and
                // presenceAddress, and presenceType is fixed to sip for this branch.
                val contactXml = ContactResponse.ContactXml(
                    email = emails,
                    faxAddresses = fax,
                    homeAddresses = home,
                    jidAddresses = sipBuddy.key.formattedAsEmailAddress,
                    mobileAddresses = cell,
                    otherAddresses = other,
                    softphoneAddresses = softphones,
                    websiteAddresses = men,
                    workAddresses = work,
                    pager = pager,
                    presenceStatus = getPresenceStatus(sipBuddy.presence.status),
                    presenceText = sipBuddy.presence.getPresenceNote(context),
                    presenceAddress = sipBuddy.key.formattedAsEmailAddress,
                    presenceType = PresenceType.sip
                )
                Response(
                    header = Header(statusCode = Header.StatusCode.OK_200),
                    body = Response.Body(
                        ContactResponse(
                            contact = contactXml,
                        ),
                    ),
                )
            }

            is FindContactResult.Xmpp -> {
                // Unlike the local branch, there is no null check on the buddy here and no
                // filtering of empty phone numbers.
                val xmppBuddy = contact.buddy
                val fax: MutableList<String> = mutableListOf()
                val home: MutableList<String> = mutableListOf()
                val cell: MutableList<String> = mutableListOf()
                val other: MutableList<String> = mutableListOf()
                val work: MutableList<String> = mutableListOf()
                val pager: MutableList<String> = mutableListOf()
                xmppBuddy.vCard.phoneList.forEach {
                    // The first matching type wins, in the order Work, Cell, Fax, Home,
                    // PagerVCard; a number tagged both Cell and Work goes only into work, and a
                    // number with none of these tags goes to other.
                    when {
                        it.phoneTypes.contains(VCardPhoneNumber.Type.Work) -> {
                            work.add(it.number)
                        }

                        it.phoneTypes.contains(VCardPhoneNumber.Type.Cell) -> {
                            cell.add(it.number)
                        }

                        it.phoneTypes.contains(VCardPhoneNumber.Type.Fax) -> {
                            fax.add(it.number)
                        }

                        it.phoneTypes.contains(VCardPhoneNumber.Type.Home) -> {
                            home.add(it.number)
                        }

                        it.phoneTypes.contains(VCardPhoneNumber.Type.PagerVCard) -> {
                            pager.add(it.number)
                        }

                        else -> {
                            other.add(it.number)
                        }
                    }
                }

                // The JID raw value fills both jidAddresses and presenceAddress. The single
                // optional softphone and url values each become a list of zero or one entries,
                // with null or empty values dropped, while emails are passed on unfiltered.
                val contactXml = ContactResponse.ContactXml(
                    email = xmppBuddy.vCard.emails.map { it.emailAddress },
                    faxAddresses = fax,
                    homeAddresses = home,
                    jidAddresses = xmppBuddy.key.jid.rawValue,
                    mobileAddresses = cell,
                    otherAddresses = other,
                    softphoneAddresses = listOfNotNull(xmppBuddy.vCard.softphone).filter { it.isNotEmpty() },
                    websiteAddresses = listOfNotNull(xmppBuddy.vCard.url).filter { it.isNotEmpty() },
                    workAddresses = work,
                    pager = pager,
                    presenceStatus = getPresenceStatus(xmppBuddy.presence.status),
                    presenceText = xmppBuddy.presence.getPresenceNote(context),
                    presenceAddress = xmppBuddy.key.jid.rawValue,
                    presenceType = PresenceType.xmpp
                )
                Response(
                    header = Header(statusCode = Header.StatusCode.OK_200),
                    body =
                        Response.Body(
                            ContactResponse(
                                contact = contactXml,
                            ),
                        ),
                )
            }
        }
    }

    /**
     * Converts the controller's presence enum to the API's DTO value; any status outside the seven
     * listed reports as offline.
     */
    private fun getPresenceStatus(status: EPresenceStatus): PresenceStatus =
        when (status) {
            EPresenceStatus.Available -> PresenceStatus.available
            EPresenceStatus.Away -> PresenceStatus.away
            EPresenceStatus.Busy -> PresenceStatus.busy
            EPresenceStatus.DoNotDisturb -> PresenceStatus.doNotDisturb
            EPresenceStatus.Idle -> PresenceStatus.idle
            EPresenceStatus.Offline -> PresenceStatus.offline
            EPresenceStatus.OnThePhone -> PresenceStatus.onThePhone
            else -> {
                PresenceStatus.offline
            }
        }

    /**
     * Inverse of getPresenceStatus for the seven shared values; any other DTO value becomes
     * Offline before it reaches OwnPresence.
     */
    private fun getEPresenceStatus(status: PresenceStatus): EPresenceStatus =
        when (status) {
            PresenceStatus.available -> EPresenceStatus.Available
            PresenceStatus.away -> EPresenceStatus.Away
            PresenceStatus.busy -> EPresenceStatus.Busy
            PresenceStatus.doNotDisturb -> EPresenceStatus.DoNotDisturb
            PresenceStatus.idle -> EPresenceStatus.Idle
            PresenceStatus.offline -> EPresenceStatus.Offline
            PresenceStatus.onThePhone -> EPresenceStatus.OnThePhone
            else -> {
                EPresenceStatus.Offline
            }
        }

    /**
     * Returns 400 when there is no body; otherwise it reports ownPresenceManager's current status
     * and realPresenceNote. statusContact uses getPresenceNote(context) instead for other
     * contacts' text.
     */
    private fun getPresence(request: Request): Response {
        val header = Header(statusCode = Header.StatusCode.OK_200)
        val body = request.body ?: return Response(
            header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
            body = null
        )
        val presenceStatus: PresenceStatus =
            getPresenceStatus(ownPresenceManager.presence.status)
        val presenceResponse =
            PresenceResponse(
                presenceStatus = presenceStatus,
                presenceText = ownPresenceManager.presence.realPresenceNote
            )
        return Response(
            header = header,
            body =
                Response.Body(
                    presenceResponse,
                ),
        )
    }

    /**
     * Keeps the order of presenceStatuses.list. Because unmapped statuses collapse to offline, two
     * such entries produce two offline items in availableStatuses.
     */
    private fun getSupportedPresence(): Response {
        val header = Header(statusCode = Header.StatusCode.OK_200)
        val list = mutableListOf<PresenceStatus>()
        // Each status goes through the same mapping as contact and own presence, so the advertised
        // values match what the other routes can return.
        presenceStatuses.list.forEach { list.add(getPresenceStatus(it)) }
        val supportedPresenceResponse =
            SupportedPresenceResponse(
                availableStatuses = list
            )
        return Response(
            header = header,
            body =
                Response.Body(
                    supportedPresenceResponse,
                ),
        )
    }

    /**
     * Reads the status and text from the body XML, builds an OwnPresence from them and hands it to
     * ownPresenceManager, then answers 200 with no body; a missing body gets 400 and changes
     * nothing.
     */
    private fun setPresence(request: Request): Response {
        val bodyValue = request.body ?: return Response(
            header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
            body = null
        )
        // The API status is converted back with getEPresenceStatus below, so an unmapped DTO value
        // is stored as Offline.
        val presenceStatus = Persister().read(SetPresenceRequest::class.java, bodyValue.xml).presenceStatus
        val presenceText = Persister().read(SetPresenceRequest::class.java, request.body!!.xml).presenceText
        val presence =
            OwnPresence(
                getEPresenceStatus(presenceStatus),
                presenceText,
            )
        // Runs only after both parses succeed, so a malformed body throws before any presence is
        // changed or saved.
        ownPresenceManager.updateAndSavePresence(presence)
        return Response(
            header = Header(statusCode = Header.StatusCode.OK_200),
            body = null
        )
    }
}
