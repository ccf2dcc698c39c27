/*
 * Downloads an XML provider list over HTTP and turns each provider entry into an account template
 * built on the generic template of its account type. refresh() claims a busy flag, reads the
 * server URL and credentials from settings, and starts a worker thread that runs download, then
 * parse, which calls toTemplate for each entry. The worker swaps in the finished list under the
 * object lock and then posts to the main thread, which clears the flag and tells the observer.
 * getAccountTemplates() and the flag share that lock, and this class only ever replaces the list,
 * never edits it.
 */
package com.lanvino.common.controller.settings.acctemplates;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the list of ITSP (service provider) account templates from the ITSP server
 * ({@link ESetting#ItspServerUrl}, basic authentication with {@link ESetting#ItspServerUsername} /
 * {@link ESetting#ItspServerPassword} when a user name is set) and turns it into account templates
 * of type {@link EAccTemplateType#Itsp}, each based on the generic template of its account type.
 *
 * The server answers with XML:
 * <pre>
 * &lt;itsp_list&gt;
 *   &lt;itsp name="Provider" type="Sip" icon_url="…" register_url="…" more_info="…" short_note="…"&gt;
 *     &lt;setting name="Domain"&gt;sip.provider.com&lt;/setting&gt;   (EAccountSetting name, value as text)
 *   &lt;/itsp&gt;
 * &lt;/itsp_list&gt;
 * </pre>
 *
 * {@link #refresh()} works on a background thread; the result is reported to the observer on the
 * main thread, after {@link #getAccountTemplates()} holds the new list (it keeps the previous list
 * on failure). A refresh while one is running is ignored.
 */
class ItspParser {

	private static final String TAG = "ItspParser";
	/**
	 * Used for both the connect and the read timeout, so a silent server fails the refresh after
	 * about 15 seconds in either phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final IItspParserObserver mObserver;
	private final ISettings<ESetting> mSettings;
	/** The provider's live map of generic templates (one per account type). */
	private final Map<EAccountType, AccountTemplate> mGenericTemplates;
	/**
	 * Bound to the main looper so the observer is called on the main thread, whichever thread
	 * called refresh().
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Starts as an immutable empty list and is replaced whole by each successful refresh; guarded
	 * by this.
	 */
	private List<AccountTemplate> mAccountTemplates = Collections.emptyList();
	/**
	 * True from a claimed refresh until its result reaches the main thread; guarded by this.
	 */
	private boolean mRefreshing;

	ItspParser(IItspParserObserver observer, ISettings<ESetting> settings,
			   Map<EAccountType, AccountTemplate> genericTemplates) {
		mObserver = observer;
		mSettings = settings;
		mGenericTemplates = genericTemplates;
	}

	/** The templates of the last successful refresh (empty before one). */
	synchronized List<AccountTemplate> getAccountTemplates() {
		return mAccountTemplates;
	}

	/** Starts fetching the list, unless a fetch is already running. */
	void refresh() {
		// Test and set happen under one lock, so two concurrent calls cannot both start a worker.
		synchronized (this) {
			if (mRefreshing) {
				return;
			}
			mRefreshing = true;
		}
		// Read on the calling thread before the worker starts, so later setting changes only
		// affect the next refresh.
		final String url = mSettings.getStr(ESetting.ItspServerUrl);
		final String user = mSettings.getStr(ESetting.ItspServerUsername);
		final String password = mSettings.getStr(ESetting.ItspServerPassword);

		Thread worker = new Thread(() -> {
			EItspParserResult result;
			try {
				// Any failure in download or parse skips the assignment below, so the previous
				// list stays.
				List<AccountTemplate> templates = parse(download(url, user, password));
				// Same monitor as the synchronized getter, so readers on other threads see the new
				// list.
				synchronized (ItspParser.this) {
					mAccountTemplates = templates;
				}
				SettingsLog.d(TAG, "refresh - " + templates.size() + " ITSP templates");
				result = EItspParserResult.Success;
			} catch (Exception e) {
				SettingsLog.e(TAG, "refresh - failed: " + e);
				result = EItspParserResult.Failure;
				result.setMoreDetails(e.getMessage());
			}
			final EItspParserResult finalResult = result;
			// The flag is cleared just before the observer runs, so onItspResult may itself start
			// the next refresh.
			mMainHandler.post(() -> {
				synchronized (ItspParser.this) {
					mRefreshing = false;
				}
				mObserver.onItspResult(finalResult);
			});
		}, TAG);
		worker.start();
	}

	private static byte[] download(String url, String user, String password) throws Exception {
		// A null or empty URL fails before any connection is opened.
		if (url == null || url.isEmpty()) {
			throw new IllegalStateException("no ITSP server URL");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// A null password counts as empty, so user u sends the credentials u: and the header
			// value Basic dTo=; NO_WRAP keeps that value on one line.
			if (user != null && !user.isEmpty()) {
				String credentials = user + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			}
			int code = connection.getResponseCode();
			// Only 200 is accepted; any other code, such as 204 or 401, fails the refresh with the
			// code in the message.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("ITSP server answered " + code);
			}
			// The whole body is buffered in memory; the stream closes before disconnect runs in
			// the finally block.
			try (InputStream in = connection.getInputStream()) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			connection.disconnect();
		}
	}

	private List<AccountTemplate> parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new java.io.ByteArrayInputStream(xml));

		List<AccountTemplate> templates = new ArrayList<>();
		// Matches itsp elements at any depth, in document order, not only direct children of
		// itsp_list.
		NodeList itsps = document.getElementsByTagName("itsp");
		for (int i = 0; i < itsps.getLength(); i++) {
			// The index counts skipped entries too: if the second of three has an unknown type,
			// the ids are Itsp_0 and Itsp_2.
			AccountTemplate template = toTemplate((Element) itsps.item(i), i);
			if (template != null) {
				templates.add(template);
			}
		}
		return templates;
	}

	/** One provider entry; null (and logged) when its account type is unknown. */
	private AccountTemplate toTemplate(Element itsp, int index) {
		EAccountType type;
		try {
			String typeName = itsp.getAttribute("type");
			// A missing type attribute reads as the empty string and defaults to Sip; valueOf is
			// case-sensitive, so type sip is rejected.
			type = typeName.isEmpty() ? EAccountType.Sip : EAccountType.valueOf(typeName);
		} catch (IllegalArgumentException e) {
			SettingsLog.w(TAG, "toTemplate - unknown account type: " + itsp.getAttribute("type"));
			return null;
		}
		AccountTemplate template = new AccountTemplate("Itsp_" + index, mGenericTemplates.get(type));
		template.setTemplateType(EAccTemplateType.Itsp);
		template.setAccountType(type);
		// Absent attributes read as empty strings, so these setters get empty text rather than
		// null.
		template.setName(itsp.getAttribute("name"));
		template.setIconUrl(itsp.getAttribute("icon_url"));
		template.setRegisterUrl(itsp.getAttribute("register_url"));
		template.setMoreInfo(itsp.getAttribute("more_info"));
		template.setShortNote(itsp.getAttribute("short_note"));
		template.set(EAccountSetting.TemplateName, itsp.getAttribute("name"));

		// Only direct children are scanned; setting elements nested deeper are ignored.
		NodeList children = itsp.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE || !"setting".equals(child.getNodeName())) {
				continue;
			}
			String name = ((Element) child).getAttribute("name");
			try {
				// A missing name attribute reads as empty and fails valueOf; trimming removes the
				// whitespace and line breaks around the value text.
				template.set(EAccountSetting.valueOf(name), child.getTextContent().trim());
			} catch (IllegalArgumentException e) {
				// Unknown setting names or values this build cannot take are skipped.
				SettingsLog.w(TAG, "toTemplate - setting skipped: " + name + " (" + e.getMessage() + ")");
			}
		}
		return template;
	}
}
