/*
 * Mutable remote debug message made of a type, a source and four string fields, converted to and
 * from a JSON object. deserialize requires type and source values that match enum names ignoring
 * case, and wraps JSON parse errors in RemoteDebugException. serialize writes type and source as
 * lowercase names, which deserialize accepts again.
 */
package com.lanvino.common.controller.remotedebug;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDebugMessage {
	
	/**
	 * These key names are shared by serialize and deserialize, so changing one changes the wire
	 * format both ways.
	 */
	private static final String TYPE = "type";
	private static final String CONTENT = "content";
	private static final String SOURCE = "source";
	private static final String REFID = "refId";
	private static final String USER = "user";
	private static final String KEY = "key";
	
	enum Type {
		REQUEST,
		RESPONSE,
		ERROR
	}
	
	enum Source {
		REMOTE_DEBUG_DASHBOARD,
		REMOTE_DEBUG_SERVER,
		MOBILE_CLIENT,
		DESKTOP_CLIENT
	}
	
	private Type type;
	private String content;
	private Source source;
	private String refId;
	private String user;
	private String key;
	
	public RemoteDebugMessage(Type type, String content, Source source, String refId, String user, String key) {
		this.type = type;
		this.content = content;
		this.source = source;
		this.refId = refId;
		this.user = user;
		this.key = key;
	}

	public Type getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Source getSource() {
		return source;
	}
	
	/**
	 * True only for mobile and desktop sources, never for the dashboard or server.
	 */
	public boolean isClient() {
		return (source == Source.MOBILE_CLIENT || source == Source.DESKTOP_CLIENT);
	}

	public String getRefId() {
		return refId;
	}

	public String getUser() {
		return user;
	}

	public String getKey() {
		return key;
	}
	
	public void setType(Type type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public static RemoteDebugMessage deserialize(String aJsonMessage) throws RemoteDebugException {
		try {
			JSONObject json = new JSONObject(aJsonMessage);
			
			// Matching ignores case, so "request" and "REQUEST" both give REQUEST. A missing or
			// non-string type throws.
			String eType = jsonObjectGet(TYPE, json);
			Type type;
			if (eType == null) {
				throw new RemoteDebugException("Undefined Remote Debug message type.");
			} else if (eType.equalsIgnoreCase(Type.REQUEST.name())) {
				type = Type.REQUEST;
			} else if (eType.equalsIgnoreCase(Type.RESPONSE.name())) {
				type = Type.RESPONSE;
			} else if (eType.equalsIgnoreCase(Type.ERROR.name())) {
				type = Type.ERROR;
			} else {
				throw new RemoteDebugException( "Unknown " + eType + " Remote Debug message type.");
			}
			
			// Source follows the same rule: absent, non-string or unknown values all throw.
			String eSource = jsonObjectGet(SOURCE, json);
			Source source;
			if (eSource == null) {
				throw new RemoteDebugException("Undefined Remote Debug message source.");
			} else if (eSource.equalsIgnoreCase(Source.REMOTE_DEBUG_DASHBOARD.name())) {
				source = Source.REMOTE_DEBUG_DASHBOARD;
			} else if (eSource.equalsIgnoreCase(Source.MOBILE_CLIENT.name())) {
				source = Source.MOBILE_CLIENT;
			} else if (eSource.equalsIgnoreCase(Source.DESKTOP_CLIENT.name())) {
				source = Source.DESKTOP_CLIENT;
			} else if (eSource.equalsIgnoreCase(Source.REMOTE_DEBUG_SERVER.name())) {
				source = Source.REMOTE_DEBUG_SERVER;
			}else {
				throw new RemoteDebugException("Undefined Remote Debug message source.");
			}
			
			// The remaining fields are optional. Each is null when absent or not a string.
			return new RemoteDebugMessage(type, jsonObjectGet(CONTENT, json), source, jsonObjectGet(REFID, json), 
					jsonObjectGet(USER, json), jsonObjectGet(KEY, json));
			
		} catch (JSONException e) {
			// Only JSON parse failures are wrapped here, e.g. text that is not a JSON object. The
			// RemoteDebugExceptions thrown above pass through unchanged.
			throw new RemoteDebugException(e);
		}
	}
	
	/**
	 * Returns null for a missing key. A present non-string value also returns null.
	 */
	private static String jsonObjectGet(String aKey, JSONObject aJson) {
		try {
			Object value = aJson.get(aKey);
			return value instanceof String ? (String) value : null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * type and source must be non-null, since name() is called on both.
	 */
	public String serialize() throws RemoteDebugException {
		try {
			JSONObject object = new JSONObject();
			
			// Lowercase output is still accepted by deserialize, which compares ignoring case.
			object.put(TYPE, type.name().toLowerCase());
			// A null value removes the key from the JSONObject, so null fields are left out and
			// read back as null.
			object.put(CONTENT, content);
			object.put(SOURCE, source.name().toLowerCase());
			object.put(REFID, refId);
			object.put(USER, user);
			object.put(KEY, key);
			
			return object.toString();
		} catch (JSONException e) {
			throw new RemoteDebugException(e);
		}
	}
	
}
