// Stands in for the SIP/XMPP SDK: LDAP directory clients. The directory server is on a network there is not: a client
// connects to a directory held here under its server address (host[:port] of the settings' URL), whose entries a test puts
// in with putDirectoryEntry, and a search evaluates the LDAP filter (RFC 4515) on those entries within the base DN and scope.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipLdapHandler;
import com.rendator.sdk.pb.Ldap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipLdapApi {
    /** Server address -> DN -> attributes (names case-insensitive). */
    private static final Map<String, Map<String, Map<String, String>>> sDirectories = new ConcurrentHashMap<>();

    private final SipPhone mPhone;
    private final List<SipLdapHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Ldap.LdapClientSettings> mClients = new ConcurrentHashMap<>();
    private final Map<Integer, Ldap.LdapDataMap> mDataMaps = new ConcurrentHashMap<>();

    private SipLdapApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipLdapApi get(SipPhone phone) {
        return phone.api(SipLdapApi.class, () -> new SipLdapApi(phone));
    }

    /** Puts an entry into the directory at a server address ("host" or "host:port"), as its administrator would. */
    public static void putDirectoryEntry(String server, String dn, Map<String, String> attributes) {
        Map<String, String> entry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        entry.putAll(attributes);
        sDirectories.computeIfAbsent(server.toLowerCase(Locale.ROOT), s -> new LinkedHashMap<>()).put(dn, entry);
    }

    public void addHandler(SipLdapHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipLdapHandler handler) {
        mHandlers.remove(handler);
    }

    public int CreateClient() {
        int client = SipPhone.newHandle();
        mClients.put(client, new Ldap.LdapClientSettings());
        return client;
    }

    public void ApplySettings(int client, Ldap.LdapClientSettings settings) {
        mClients.put(client, settings);
    }

    public void SetDataMap(int client, Ldap.LdapDataMap dataMap) {
        mDataMaps.put(client, dataMap);
    }

    public void Connect(int client) {
        if (directory(client) == null) {
            error(Ldap.LdapErrorType.LdapConnectionError, "Can't contact LDAP server");
        } else {
            state(Ldap.LdapState.Connected);
        }
    }

    public void Disconnect(int client) {
        state(Ldap.LdapState.Disconnected);
    }

    /**
     * The timeoutSeconds and attributesOnly arguments are not used, so every search answers at
     * once with values, whereas in LDAP a time limit can end a search and types-only returns
     * attribute names without values.
     */
    public void Search(int client, String filter, String rootDn, Ldap.LdapSearchScope scope, int timeoutSeconds, int maxResults, boolean attributesOnly) {
        Map<String, Map<String, String>> directory = directory(client);
        if (directory == null) {
            error(Ldap.LdapErrorType.LdapConnectionError, "Can't contact LDAP server");
            return;
        }
        Ldap.LdapDataMap map = mDataMaps.getOrDefault(client, new Ldap.LdapDataMap());
        Ldap.onLdapDataEvent found = new Ldap.onLdapDataEvent();
        try {
            for (Map.Entry<String, Map<String, String>> entry : directory.entrySet()) {
                if (maxResults > 0 && found.getDataEntry().size() >= maxResults) break;
                if (!inScope(entry.getKey(), rootDn, scope)) continue;
                int[] pos = {0};
                boolean match = evaluate(filter, pos, entry.getValue());
                if (pos[0] != filter.length()) throw new IllegalArgumentException("Bad filter " + filter);
                if (match) found.addDataEntry(toData(map, entry.getValue()));
            }
        } catch (RuntimeException e) {
            error(Ldap.LdapErrorType.LdapSearchError, "Bad search filter: " + filter);
            return;
        }
        if (found.getDataEntry().isEmpty()) {
            error(Ldap.LdapErrorType.LdapNoResults, "No results");
        } else {
            mPhone.post(() -> {
                for (SipLdapHandler h : mHandlers) h.onLdapData(this, found);
            });
        }
    }

    private Map<String, Map<String, String>> directory(int client) {
        Ldap.LdapClientSettings settings = mClients.get(client);
        if (settings == null) return null;
        String server = settings.getServerUrl().replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
        return sDirectories.get(server.toLowerCase(Locale.ROOT));
    }

    private void state(Ldap.LdapState state) {
        Ldap.onStateChangedEvent event = new Ldap.onStateChangedEvent().setLdapState(state);
        mPhone.post(() -> {
            for (SipLdapHandler h : mHandlers) h.onStateChanged(this, event);
        });
    }

    private void error(Ldap.LdapErrorType type, String text) {
        Ldap.onErrorEvent event = new Ldap.onErrorEvent().setErrorType(type).setErrorText(text);
        mPhone.post(() -> {
            for (SipLdapHandler h : mHandlers) h.onError(this, event);
        });
    }

    /** The entry's values under the attribute names that the client's data map gives for each field. */
    private static Ldap.LdapDataMap toData(Ldap.LdapDataMap map, Map<String, String> entry) {
        return new Ldap.LdapDataMap()
                .setDisplayName(value(entry, map.getDisplayName()))
                .setFirstName(value(entry, map.getFirstName()))
                .setLastName(value(entry, map.getLastName()))
                .setSoftphone(value(entry, map.getSoftphone()))
                .setJobTitle(value(entry, map.getJobTitle()))
                .setDepartment(value(entry, map.getDepartment()))
                .setCity(value(entry, map.getCity()))
                .setWorkPhone(value(entry, map.getWorkPhone()))
                .setOfficePhone(value(entry, map.getOfficePhone()))
                .setHomePhone(value(entry, map.getHomePhone()))
                .setMobilePhone(value(entry, map.getMobilePhone()))
                .setEmail(value(entry, map.getEmail()))
                .setJabber(value(entry, map.getJabber()));
    }

    private static String value(Map<String, String> entry, String attribute) {
        String v = attribute == null || attribute.isEmpty() ? null : entry.get(attribute);
        return v == null ? "" : v;
    }

    private static boolean inScope(String dn, String base, Ldap.LdapSearchScope scope) {
        String d = normalizeDn(dn);
        String b = normalizeDn(base == null ? "" : base);
        boolean below = b.isEmpty() ? !d.isEmpty() : d.endsWith("," + b);
        switch (scope) {
            case Base: return d.equals(b);
            case OneLevel: return below && !d.substring(0, d.length() - b.length() - (b.isEmpty() ? 0 : 1)).contains(",");
            case Children: return below;
            default: return below || d.equals(b);
        }
    }

    private static String normalizeDn(String dn) {
        return dn.trim().replaceAll("\\s*([,=])\\s*", "$1").toLowerCase(Locale.ROOT);
    }

    /** Evaluates the filter "(...)" that starts at pos[0] against the entry, leaving pos[0] after it. */
    private static boolean evaluate(String f, int[] pos, Map<String, String> entry) {
        expect(f, pos, '(');
        char op = f.charAt(pos[0]);
        boolean result;
        if (op == '&' || op == '|') {
            pos[0]++;
            result = op == '&';
            while (f.charAt(pos[0]) == '(') {
                boolean r = evaluate(f, pos, entry);
                result = op == '&' ? result && r : result || r;
            }
        } else if (op == '!') {
            pos[0]++;
            result = !evaluate(f, pos, entry);
        } else {
            // A ')' inside a value is escaped as \29, so the first one ends the item.
            int end = f.indexOf(')', pos[0]);
            result = item(f.substring(pos[0], end), entry);
            pos[0] = end;
        }
        expect(f, pos, ')');
        return result;
    }

    private static void expect(String f, int[] pos, char c) {
        if (f.charAt(pos[0]) != c) throw new IllegalArgumentException("Expected " + c + " at " + pos[0] + " in " + f);
        pos[0]++;
    }

    /** attr=value, attr=*, attr=in*any*fin, attr>=value, attr<=value, attr~=value; matching ignores case. */
    private static boolean item(String item, Map<String, String> entry) {
        int eq = item.indexOf('=');
        if (eq <= 0) throw new IllegalArgumentException("Bad filter item " + item);
        char before = item.charAt(eq - 1);
        boolean ordered = before == '>' || before == '<' || before == '~';
        // An extensible match such as "cn:dn:=x" gives an attribute name like "cn:dn:" that no
        // entry has, so it never matches, whereas LDAP evaluates it with the named rule.
        String attribute = item.substring(0, ordered ? eq - 1 : eq).trim();
        String raw = item.substring(eq + 1);
        // Each attribute holds one value here, whereas an LDAP attribute may hold several and an
        // assertion matches when any of them does.
        String actual = entry.get(attribute);
        if (actual == null) return false;
        // Every attribute is compared ignoring case here, whereas LDAP uses each attribute's own
        // matching rule, which may be case-exact or, for telephone numbers, also ignore spaces and
        // hyphens.
        actual = actual.toLowerCase(Locale.ROOT);
        // The lower-cased strings are compared by character code, so "10" sorts below "9", whereas
        // LDAP orders by the attribute's ordering rule, such as integer order.
        if (before == '>') return actual.compareTo(unescape(raw)) >= 0;
        if (before == '<') return actual.compareTo(unescape(raw)) <= 0;
        // An approximate match (~=) is handled here as plain equality or substring matching,
        // whereas LDAP leaves approximate matching to the server's own algorithm.
        if (!raw.contains("*")) return actual.equals(unescape(raw));
        // Substrings: the first part starts the value, the last ends it, the others follow in order.
        String[] parts = raw.split("\\*", -1);
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = unescape(parts[i]);
            if (i == 0) {
                if (!actual.startsWith(part)) return false;
                at = part.length();
            } else if (i == parts.length - 1) {
                return actual.length() - part.length() >= at && actual.endsWith(part);
            } else {
                int found = actual.indexOf(part, at);
                if (found < 0) return false;
                at = found + part.length();
            }
        }
        return true;
    }

    /** The value with its \XX escapes (UTF-8 bytes) decoded, in lower case. */
    private static String unescape(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '\\') {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] c = value.substring(i, i + 1).getBytes(StandardCharsets.UTF_8);
                bytes.write(c, 0, c.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
    }
}
