// Stands in for the SIP/XMPP SDK: the Genband SOPI address book client. Its server is on a network there is not: the
// server's side is held here. Each account (user name at the server URL of its client settings) keeps its personal
// address book, keyed by nickname; add, update, delete and a request answer with the whole book, as does a subscription,
// which also gets every later change. The global directory at a server URL holds the entries that a test puts in
// (putDirectoryEntry); a search answers the entries whose names, e-mail or numbers contain the search text.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipGenbandSopiHandler;
import com.rendator.sdk.pb.Genbandsopi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipGenbandSopiApi {
    /** Server URL -> user name -> the personal address book, by nickname (the server's side). */
    private static final Map<String, Map<String, Map<String, Genbandsopi.AddressBookEntry>>> sAddressBooks = new ConcurrentHashMap<>();
    /** Server URL -> the global directory's entries. */
    private static final Map<String, List<Genbandsopi.AddressBookEntry>> sDirectories = new ConcurrentHashMap<>();

    private final SipPhone mPhone;
    private final List<SipGenbandSopiHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Genbandsopi.GenbandSopiClientSettings> mClients = new ConcurrentHashMap<>();
    private final Set<Integer> mSubscribed = ConcurrentHashMap.newKeySet();

    private SipGenbandSopiApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipGenbandSopiApi get(SipPhone phone) {
        return phone.api(SipGenbandSopiApi.class, () -> new SipGenbandSopiApi(phone));
    }

    /** Puts an entry into the global directory of the SOPI server at a URL, as its administrator would. */
    public static void putDirectoryEntry(String serverUrl, Genbandsopi.AddressBookEntry entry) {
        sDirectories.computeIfAbsent(serverUrl, s -> new CopyOnWriteArrayList<>()).add(entry);
    }

    public List<SipGenbandSopiHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(SipGenbandSopiHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipGenbandSopiHandler handler) {
        mHandlers.remove(handler);
    }

    public void setSubscriptionHandler(int sipAccountHandle) {
    }

    public int createClient(Genbandsopi.GenbandSopiClientSettings settings) {
        int client = SipPhone.newHandle();
        mClients.put(client, settings);
        return client;
    }

    public void destroy(int client) {
        mClients.remove(client);
        mSubscribed.remove(client);
    }

    public void subscribe(int client, int sipAccountHandle) {
        if (book(client) != null) {
            mSubscribed.add(client);
            requestAddressBook(client);
        }
    }

    public void unsubscribe(int client) {
        mSubscribed.remove(client);
    }

    public void requestAddressBook(int client) {
        Map<String, Genbandsopi.AddressBookEntry> book = book(client);
        if (book != null) answerBook(book);
    }

    public void addAddressBookEntry(int client, Genbandsopi.AddressBookEntry entry) {
        Map<String, Genbandsopi.AddressBookEntry> book = book(client);
        if (book == null) return;
        synchronized (book) {
            if (book.containsKey(key(entry.getNickName()))) {
                error("Entry " + entry.getNickName() + " already exists");
                return;
            }
            book.put(key(entry.getNickName()), entry);
        }
        changed(client, book);
    }

    public void updateAddressBookEntry(int client, String nickName, Genbandsopi.AddressBookEntry entry) {
        Map<String, Genbandsopi.AddressBookEntry> book = book(client);
        if (book == null) return;
        synchronized (book) {
            if (book.remove(key(nickName)) == null) {
                error("No entry " + nickName);
                return;
            }
            book.put(key(entry.getNickName()), entry);
        }
        changed(client, book);
    }

    public void deleteAddressBookEntry(int client, String nickName) {
        Map<String, Genbandsopi.AddressBookEntry> book = book(client);
        if (book == null) return;
        synchronized (book) {
            if (book.remove(key(nickName)) == null) {
                error("No entry " + nickName);
                return;
            }
        }
        changed(client, book);
    }

    public void searchGlobalDirectory(int client, String searchString, int maxResults) {
        Genbandsopi.GenbandSopiClientSettings settings = server(client);
        if (settings == null) return;
        String text = searchString.toLowerCase(Locale.ROOT);
        Genbandsopi.SearchGlobalAddressBookResultEvent found = new Genbandsopi.SearchGlobalAddressBookResultEvent();
        for (Genbandsopi.AddressBookEntry entry : sDirectories.getOrDefault(settings.getServerUrl(), List.of())) {
            if (maxResults > 0 && found.getAddressBookEntryList().size() >= maxResults) break;
            String fields = String.join("\n", entry.getNickName(), entry.getFirstName(), entry.getLastName(), entry.getEmail(),
                    entry.getPrimaryContact(), entry.getHome(), entry.getBusiness(), entry.getMobile());
            if (fields.toLowerCase(Locale.ROOT).contains(text)) found.addAddressBookEntry(entry);
        }
        Genbandsopi.GenbandSopiEvents.GlobalAddressBookSearchResult event =
                new Genbandsopi.GenbandSopiEvents.GlobalAddressBookSearchResult().setSearchGlobalAddressBookResultEvent(found);
        mPhone.answer(() -> {
            for (SipGenbandSopiHandler h : mHandlers) h.onGlobalAddressBookSearchResult(this, event);
        });
    }

    /** The client's settings, or null (and an error) when they name no server. */
    private Genbandsopi.GenbandSopiClientSettings server(int client) {
        Genbandsopi.GenbandSopiClientSettings settings = mClients.get(client);
        if (settings == null || settings.getServerUrl().isEmpty()) {
            error("No SOPI server");
            return null;
        }
        return settings;
    }

    /** The personal address book of the client's user at its server. */
    private Map<String, Genbandsopi.AddressBookEntry> book(int client) {
        Genbandsopi.GenbandSopiClientSettings settings = server(client);
        if (settings == null) return null;
        return sAddressBooks.computeIfAbsent(settings.getServerUrl(), s -> new ConcurrentHashMap<>())
                .computeIfAbsent(key(settings.getUsername()), u -> new LinkedHashMap<>());
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    /** A change is answered to a subscribed client with the whole book, as the subscription's notification. */
    private void changed(int client, Map<String, Genbandsopi.AddressBookEntry> book) {
        if (mSubscribed.contains(client)) answerBook(book);
    }

    private void answerBook(Map<String, Genbandsopi.AddressBookEntry> book) {
        Genbandsopi.AddressBookUpdatedEvent updated = new Genbandsopi.AddressBookUpdatedEvent();
        synchronized (book) {
            for (Genbandsopi.AddressBookEntry entry : new ArrayList<>(book.values())) updated.addAddressEntries(entry);
        }
        Genbandsopi.GenbandSopiEvents.PersonalAddressBookUpdated event =
                new Genbandsopi.GenbandSopiEvents.PersonalAddressBookUpdated().setAddressBookUpdatedEvent(updated);
        mPhone.answer(() -> {
            for (SipGenbandSopiHandler h : mHandlers) h.onPersonalAddressBookUpdated(this, event);
        });
    }

    private void error(String text) {
        Genbandsopi.GenbandSopiEvents.onErrorEvent event = new Genbandsopi.GenbandSopiEvents.onErrorEvent().setErrorText(text);
        mPhone.answer(() -> {
            for (SipGenbandSopiHandler h : mHandlers) h.onError(this, event);
        });
    }
}
