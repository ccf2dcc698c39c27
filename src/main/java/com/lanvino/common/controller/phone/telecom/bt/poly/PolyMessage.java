/*
 * Builds and reads a framed byte protocol in which each message has a report id byte, a type byte
 * and a type-specific body. Outgoing messages start from either raw body bytes or a typed
 * MessageBody, and getBytes writes the two header bytes before the body. The static parse splits a
 * received buffer into messages one after another: it resolves the direction from the report id,
 * and the type from the direction and the low seven bits of the second byte. It then lets the
 * matching MessageBody subclass read the body and advances by that body's size. EType ties each
 * type to its direction, wire code and fixed body length, or -1 when the length comes from the
 * body itself.
 */
package com.lanvino.common.controller.phone.telecom.bt.poly;

import android.text.TextUtils;

import com.lanvino.common.controller.phone.telecom.TelecomLog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PolyMessage {

	private static final String TAG = "PolyMessage";

	/**
	 * Report id byte, the first byte on the wire; the constructors take it from the type's
	 * direction.
	 */
	private byte mReportId;
	private EType mType;
	/**
	 * Carried in the high bit of the type byte; both typed constructors set it to true.
	 */
	private boolean mIsLast;
	/**
	 * Body bytes without the two header bytes; parse copies only as many bytes as the body size it
	 * computed.
	 */
	private byte[] mRawBody;
	/**
	 * Null when the type has no body class in parseBody, such as Invoke, Query, Version, Locale or
	 * Notification.
	 */
	private MessageBody mParsedBody;

	public PolyMessage() {}

	/**
	 * Decodes rawBody from offset 0 right away, so rawBody must hold at least the bytes the body
	 * class reads, or the array access throws.
	 */
	public PolyMessage(EType type, byte[] rawBody) {
		mType = type;
		mReportId = type.direction.reportId;
		mIsLast = true;
		mRawBody = rawBody;
		parseBody(rawBody, 0);
	}

	/**
	 * Serialises parsedBody once here; later changes to the body's public fields are not seen by
	 * getRawBody or getBytes.
	 */
	public PolyMessage(EType type, MessageBody parsedBody) {
		mType = type;
		mReportId = type.direction.reportId;
		mIsLast = true;
		mParsedBody = parsedBody;
		generateRawBody();
	}

	public byte getReportId() {
		return mReportId;
	}

	public EType getType() {
		return mType;
	}

	public boolean isIsLast() {
		return mIsLast;
	}

	public byte[] getRawBody() {
		return mRawBody;
	}

	public MessageBody getParsedBody() {
		return mParsedBody;
	}

	/**
	 * Layout is report id, then type code with bit 0x80 set on the last fragment, then the raw
	 * body. For example, a MuteStatus message with muted true gives 0x2A, 0x84 (0x80 | 0x04),
	 * 0x01. With a null raw body only the two header bytes are returned.
	 */
	public byte[] getBytes() {
		int outBytesLength = (mRawBody != null ? mRawBody.length : 0) + 2;
		byte[] outBytes = new byte[outBytesLength];
		outBytes[0] = mReportId;
		outBytes[1] = mIsLast ? (byte) (0x80 | mType.code) : mType.code;
		if (mRawBody != null) {
			for (int i = 0; i < mRawBody.length; i++) {
				outBytes[2 + i] = mRawBody[i];
			}
		}
		return outBytes;
	}

	/**
	 * Chooses the body class from mType alone and lets it read from offset. Types without a case
	 * leave mParsedBody null, and the caller then relies on bodySize alone.
	 */
	private void parseBody(byte[] message, int offset) {
		mParsedBody = null;
		switch (mType) {
		case ACK:
			mParsedBody = new AckMessageBody();
			break;
		case QueryResponse:
			mParsedBody = new QueryResponseMessageBody();
			break;
		case VersionResponse:
			mParsedBody = new VersionResponseMessageBody();
			break;
		case MuteStatus:
			mParsedBody = new MuteStatusMessageBody();
			break;
		case DialOut:
			mParsedBody = new DialOutMessageBody();
			break;
		case CallAction:
			mParsedBody = new CallActionMessageBody();
			break;
		case Dtmf:
			mParsedBody = new DtmfMessageBody();
			break;
		case HfpId:
			mParsedBody = new HfpIdMessageBody();
			break;
		case Handshake:
			mParsedBody = new HandshakeMessageBody();
			break;
		case DeviceState:
			mParsedBody = new DeviceStateMessageBody();
			break;
		case NewAppCall:
			mParsedBody = new NewAppCallMessageBody();
			break;
		case CallerId:
			mParsedBody = new CallerIdMessageBody();
			break;
		case AppName:
			mParsedBody = new AppNameMessageBody();
			break;
		default:
			break;
		}

		if (mParsedBody != null) {
			mParsedBody.parse(message, offset);
		}
	}

	/**
	 * Leaves mRawBody unchanged when there is no parsed body, so getBytes then writes only the
	 * header.
	 */
	private void generateRawBody() {
		if (mParsedBody != null) {
			mRawBody = mParsedBody.getBytes();
		}
	}

	/**
	 * Falls back to the raw bytes when no body class parsed them; the report id prints in hex, so
	 * 0x2A shows as "2a".
	 */
	public String toString() {
		StringBuilder typeStr = new StringBuilder();
		typeStr.append(Integer.toHexString(mReportId));
		typeStr.append(" ");
		typeStr.append(mType);
		typeStr.append(mIsLast ? "(last)" : "(not last)");
		typeStr.append(" ");
		typeStr.append(mParsedBody != null ? mParsedBody.toString() : bytesToString(mRawBody));
		return typeStr.toString();
	}

	/**
	 * Casts each byte straight to a char, with no charset decoding, so each byte yields exactly
	 * one char.
	 */
	private String bytesToString(byte[] bytes) {
		StringBuilder str = new StringBuilder();
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				str.append((char) bytes[i]);
			}
		}
		return str.toString();
	}

	/**
	 * Reads messages from the first length bytes of message, one after another. The loop needs at
	 * least two bytes left for a header, which is why it stops at length - 1. It stops early on an
	 * unknown type or a body that runs past the array, and keeps the messages already decoded.
	 * Example: 0x2A, 0x84, 0x01 with length 3 yields one last-fragment MuteStatus message with
	 * muted true, and i ends at 3.
	 */
	public static List<PolyMessage> parse(byte[] message, int length) {
		List<PolyMessage> messages = new ArrayList<PolyMessage>();
		for (int i = 0; i < (length - 1);) {
			PolyMessage msg = new PolyMessage();
			// An unknown report id is logged and the message is read as Input, but the raw id byte
			// is still kept in mReportId.
			EDirection dir = EDirection.match(message[i]);
			msg.mReportId = message[i];
			if (dir == null) {
				TelecomLog.w(TAG, "parse - Invalid report id, assuming incoming message");
				dir = EDirection.Input;
			}
			msg.mIsLast = (message[i + 1] & 0x80) > 0;
			// The low seven bits hold the type code; the high bit is the last-fragment flag read
			// just above.
			byte type = (byte) (message[i + 1] & 0x7F);
			msg.mType = EType.match(dir, type);
			if (msg.mType == null) {
				TelecomLog.e(TAG, "parse - Invalid message type for direction " + dir + " and code " + type);
				break;
			} else {
				i += 2;
				try {
					// The body is parsed before its length is known, because variable-length types
					// (bodySize -1) learn their length only from their own length prefixes via
					// size().
					msg.parseBody(message, i);
					int messageLength = msg.mType.bodySize;
					if (messageLength == -1) {
						if(msg.mParsedBody != null) {
							messageLength = msg.mParsedBody.size();
						}
					}
					// When bodySize is -1 and no body class exists, for example Notification,
					// nothing is copied and i stays at the start of those body bytes.
					if (messageLength > -1) {
						System.arraycopy(message, i, msg.mRawBody = new byte[messageLength], 0, messageLength);
						i += messageLength;
					}
				} catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
					TelecomLog.e(TAG, "parse - Invalid message body for type " + msg.mType);
					break;
				}
				messages.add(msg);
			}
		}
		return messages;
	}

	/**
	 * Report ids for the two directions; match compares them with the int-widened first byte of a
	 * frame.
	 */
	public enum EDirection {
		Input((byte) 0x2A), Output((byte) 0x2E);

		public byte reportId;

		EDirection(byte id) {
			reportId = id;
		}

		public static EDirection match(int reportId) {
			for (EDirection dir : values()) {
				if (dir.reportId == reportId) {
					return dir;
				}
			}
			return null;
		}
	}

	/**
	 * Codes 0x00–0x08 are reused in both directions, so a type is only identified by the direction
	 * and code together. A bodySize of -1 marks a variable-length body whose size comes from
	 * MessageBody.size().
	 */
	public enum EType {

		ACK(EDirection.Input, (byte) 0x00, 3), QueryResponse(EDirection.Input, (byte) 0x01, 2), VersionResponse(
				EDirection.Input, (byte) 0x02, 1), Invoke(EDirection.Input, (byte) 0x03, 0), MuteStatus(
				EDirection.Input, (byte) 0x04, 1), DialOut(EDirection.Input, (byte) 0x05, -1), CallAction(
				EDirection.Input, (byte) 0x06, 5), Dtmf(EDirection.Input, (byte) 0x07, 1), HfpId(EDirection.Input,
				(byte) 0x08, -1), Handshake(EDirection.Output, (byte) 0x00, -1), Query(EDirection.Output, (byte) 0x01, 0), Version(
				EDirection.Output, (byte) 0x02, 0), Locale(EDirection.Output, (byte) 0x03, 25), Notification(
				EDirection.Output, (byte) 0x04, -1), DeviceState(EDirection.Output, (byte) 0x05, 8), NewAppCall(
				EDirection.Output, (byte) 0x06, -1), CallerId(EDirection.Output, (byte) 0x07, -1), AppName(
				EDirection.Output, (byte) 0x08, -1);

		public EDirection direction;
		public byte code;
		public int bodySize;

		EType(EDirection direction, byte code, int bodySize) {
			this.direction = direction;
			this.code = code;
			this.bodySize = bodySize;
		}

		public static EType match(EDirection dir, int typeCode) {
			for (EType type : values()) {
				if (type.direction == dir && type.code == typeCode) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * parse reads fields from rawData starting at offset; getBytes writes the same layout starting
	 * at index 0. size() must equal the number of bytes parse consumes, because PolyMessage.parse
	 * advances by it.
	 */
	public static abstract class MessageBody {

		public abstract void parse(final byte[] rawData, int offset);

		public abstract byte[] getBytes();

		public abstract int size();
	}

	/**
	 * Three bytes: acknowledged type code, status byte, error byte.
	 */
	public static class AckMessageBody extends MessageBody {

		public EType ackedType;
		public boolean nack;
		public byte nackError;

		@Override
		public void parse(byte[] rawData, int offset) {
			// The acknowledged code is looked up among Output types; an unknown code leaves
			// ackedType null, and getBytes then writes 0x00.
			ackedType = EType.match(EDirection.Output, rawData[offset]);
			// A status byte of 0x00 means NACK; getBytes writes 0x00 for nack and 0x01 otherwise,
			// so the round trip keeps the flag.
			nack = rawData[offset + 1] == (byte) 0x00;
			nackError = rawData[offset + 2];
		}

		@Override
		public byte[] getBytes() {
			byte[] output = new byte[3];
			output[0] = ackedType != null ? ackedType.code : 0x00;
			output[1] = nack ? (byte) 0x00 : (byte) 0x01;
			output[2] = nackError;
			return output;
		}

		@Override
		public int size() {
			return EType.ACK.bodySize;
		}

		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append(ackedType);
			if (nack) {
				str.append(" NACK ").append(nackError);
			}
			return str.toString();
		}
	}

	/**
	 * Two bytes: press type and context code. toString shows 0 as "none", 1 as "short" and any
	 * other value as "long".
	 */
	public static class QueryResponseMessageBody extends MessageBody {

		public byte appButtonPressType;
		public byte appContextCode;

		@Override
		public void parse(byte[] rawData, int offset) {
			appButtonPressType = rawData[offset + 0];
			appContextCode = rawData[offset + 1];
		}

		@Override
		public byte[] getBytes() {
			byte[] output = new byte[2];
			output[0] = appButtonPressType;
			output[1] = appContextCode;
			return output;
		}

		@Override
		public int size() {
			return EType.QueryResponse.bodySize;
		}

		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append(appButtonPressType == 0x00 ? "none " : appButtonPressType == 0x01 ? "short " : "long ")
					.append(appContextCode);
			return str.toString();
		}
	}

	public static class VersionResponseMessageBody extends MessageBody {

		public byte version;

		@Override
		public void parse(byte[] rawData, int offset) {
			version = rawData[offset];
		}

		@Override
		public byte[] getBytes() {
			return new byte[] { version };
		}

		@Override
		public int size() {
			return EType.VersionResponse.bodySize;
		}

		public String toString() {
			return Byte.toString(version);
		}
	}

	/**
	 * One byte, where any nonzero value counts as muted; writing uses 0x01 via mute2byte.
	 */
	public static class MuteStatusMessageBody extends MessageBody {

		public boolean muted;

		@Override
		public void parse(byte[] rawData, int offset) {
			muted = rawData[offset] != 0x00;
		}

		@Override
		public byte[] getBytes() {
			return new byte[] { mute2byte(muted) };
		}

		@Override
		public int size() {
			return EType.MuteStatus.bodySize;
		}

		public String toString() {
			return Boolean.toString(muted);
		}
	}

	/**
	 * Layout is a one-byte length, then one byte per character. parse reads the length as unsigned
	 * (0–255) and casts each byte to a char. For example, 0x03, '1', '2', '3' gives "123", and
	 * size() then reports 4.
	 */
	public static class DialOutMessageBody extends MessageBody {

		public String number;

		@Override
		public void parse(byte[] rawData, int offset) {
			int numLen = rawData[offset] & 0xFF;
			StringBuilder numStr = new StringBuilder();
			for (int i = 1; i <= numLen; i++) {
				numStr.append((char) rawData[offset + i]);
			}
			number = numStr.toString();
		}

		@Override
		public byte[] getBytes() {
			byte[] output = new byte[number.length() + 1];
			output[0] = (byte) number.length();
			for (int i = 0; i < number.length(); i++) {
				output[1 + i] = number.getBytes()[i];
			}
			return output;
		}

		@Override
		public int size() {
			// A null number counts as the length byte alone, which lets PolyMessage.parse advance
			// past an empty body.
			return number != null ? number.length() + 1 : 1;
		}

		public String toString() {
			return number;
		}
	}

	/**
	 * Five bytes: a four-byte call id read big-endian, since ByteBuffer defaults to that order,
	 * then an action byte. For example, 0x00, 0x00, 0x01, 0x02, 0x01 gives call id 258 and action
	 * "end".
	 */
	public static class CallActionMessageBody extends MessageBody {

		public int callId;
		public byte action;

		@Override
		public void parse(byte[] rawData, int offset) {
			callId = ByteBuffer.wrap(
					new byte[] { rawData[offset + 0], rawData[offset + 1], rawData[offset + 2], rawData[offset + 3] })
					.getInt();
			action = rawData[offset + 4];
		}

		@Override
		public byte[] getBytes() {
			byte[] callIdBytes = ByteBuffer.allocate(4).putInt(callId).array();
			return new byte[] { callIdBytes[0], callIdBytes[1], callIdBytes[2], callIdBytes[3], action };
		}

		@Override
		public int size() {
			return EType.CallAction.bodySize;
		}

		public String toString() {
			StringBuilder str = new StringBuilder();
			// Action codes 0 to 4 print as accept, end, reject, hold and resume; any other value
			// prints as "unknown".
			str.append(callId).append(
					action == 0x00 ? " accept" : action == 0x01 ? " end" : action == 0x02 ? " reject" : action == 0x03 ? " hold" : action == 0x04 ? " resume"
							: " unknown");
			return str.toString();
		}
	}

	/**
	 * One byte per tone: values 0x0–0x9 are the digits, 0xE is '*' and 0xF is '#'. Any other byte
	 * parses to 'X'.
	 */
	public static class DtmfMessageBody extends MessageBody {

		public char tone;

		@Override
		public void parse(byte[] rawData, int offset) {
			switch (rawData[offset]) {
			case (byte) 0x0:
				tone = '0';
				break;
			case (byte) 0x1:
				tone = '1';
				break;
			case (byte) 0x2:
				tone = '2';
				break;
			case (byte) 0x3:
				tone = '3';
				break;
			case (byte) 0x4:
				tone = '4';
				break;
			case (byte) 0x5:
				tone = '5';
				break;
			case (byte) 0x6:
				tone = '6';
				break;
			case (byte) 0x7:
				tone = '7';
				break;
			case (byte) 0x8:
				tone = '8';
				break;
			case (byte) 0x9:
				tone = '9';
				break;
			case (byte) 0xE:
				tone = '*';
				break;
			case (byte) 0xF:
				tone = '#';
				break;
			default:
				tone = 'X';
				break;
			}
		}

		@Override
		public byte[] getBytes() {
			byte output = 0x0E;
			switch (tone) {
			case '0':
				output = 0x0;
				break;
			case '1':
				output = 0x1;
				break;
			case '2':
				output = 0x2;
				break;
			case '3':
				output = 0x3;
				break;
			case '4':
				output = 0x4;
				break;
			case '5':
				output = 0x5;
				break;
			case '6':
				output = 0x6;
				break;
			case '7':
				output = 0x7;
				break;
			case '8':
				output = 0x8;
				break;
			case '9':
				output = 0x9;
				break;
			case '*':
				output = 0xE;
				break;
			case '#':
				output = 0xF;
				break;
			default:
				output = -1;
				break;
			}

			return new byte[] { output };
		}

		@Override
		public int size() {
			return EType.Dtmf.bodySize;
		}

		public String toString() {
			return String.valueOf(tone);
		}
	}

	/**
	 * Layout is an id byte, an unsigned length byte, then that many UTF-8 bytes of caller id, so
	 * size() is the UTF-8 length plus 2.
	 */
	public static class HfpIdMessageBody extends MessageBody {

		public byte hfpId;
		public String callerId;

		@Override
		public void parse(byte[] rawData, int offset) {
			hfpId = rawData[offset];
			int callerIdLength = rawData[offset + 1] & 0xFF;
			byte[] callerIdBytes = new byte[callerIdLength];
			System.arraycopy(rawData, offset + 2, callerIdBytes, 0, callerIdLength);
			callerId = new String(callerIdBytes, StandardCharsets.UTF_8);
		}

		@Override
		public byte[] getBytes() {
			byte[] callerIdBytes = callerId.getBytes(StandardCharsets.UTF_8);
			byte[] rawData = new byte[callerIdBytes.length + 2];
			rawData[0] = hfpId;
			// The length must fit in one byte, because the cast keeps only its low eight bits.
			rawData[1] = (byte) callerIdBytes.length;
			System.arraycopy(callerIdBytes, 0, rawData, 2, callerIdBytes.length);
			return rawData;
		}

		@Override
		public int size() {
			return callerId.getBytes(StandardCharsets.UTF_8).length + 2;
		}

		public String toString() {
			return hfpId + " " + callerId;
		}
	}

	/**
	 * A single length-prefixed UTF-8 string; size() counts UTF-8 bytes rather than chars, so
	 * multibyte characters advance the parser correctly.
	 */
	public static class HandshakeMessageBody extends MessageBody {

		public String bundleId;

		public HandshakeMessageBody() {
		}

		public HandshakeMessageBody(String bundleId) {
			this.bundleId = bundleId;
		}

		@Override
		public void parse(byte[] rawData, int offset) {
			int bundleIdLength = rawData[offset] & 0xFF;
			byte[] bundleIdBytes = new byte[bundleIdLength];
			System.arraycopy(rawData, offset + 1, bundleIdBytes, 0, bundleIdLength);
			bundleId = new String(bundleIdBytes, StandardCharsets.UTF_8);
		}

		@Override
		public byte[] getBytes() {
			byte[] bundleIdBytes = bundleId.getBytes(StandardCharsets.UTF_8);
			byte[] output = new byte[bundleIdBytes.length + 1];
			output[0] = (byte) bundleIdBytes.length;
			System.arraycopy(bundleIdBytes, 0, output, 1, bundleIdBytes.length);
			return output;
		}

		@Override
		public int size() {
			return bundleId.getBytes(StandardCharsets.UTF_8).length + 1;
		}

		public String toString() {
			return bundleId;
		}
	}

	/**
	 * Fixed eight-byte layout: muted, presence, voicemail, missed call, meeting, LED pulse, LED
	 * color, context code. The flag bytes count as true when nonzero and are written as 0x01 or
	 * 0x00.
	 */
	public static class DeviceStateMessageBody extends MessageBody {

		public boolean muted;
		public byte presenceIcon;
		public boolean voicemailIcon;
		public boolean missedCallIcon;
		public boolean meetingIcon;
		public byte appButtonLedPulse;
		public byte appButtonLedColor;
		public byte appContextCode;

		public DeviceStateMessageBody() {
		}
		
		/**
		 * The int arguments are cast to bytes, keeping their low eight bits; the LED color is
		 * always set to 0 here.
		 */
		public DeviceStateMessageBody(boolean muted,
				int presenceIcon, boolean voicemailIcon,
				boolean missedCallIcon, boolean meetingIcon,
				int appButtonPulse, int appContextCode) {
			this.muted = muted;
			this.presenceIcon = (byte) presenceIcon;
			this.voicemailIcon = voicemailIcon;
			this.missedCallIcon = missedCallIcon;
			this.meetingIcon = meetingIcon;
			this.appButtonLedPulse = (byte) appButtonPulse;
			this.appButtonLedColor = 0;
			this.appContextCode = (byte) appContextCode;
		}

		@Override
		public void parse(byte[] rawData, int offset) {
			muted = rawData[offset] != 0x00;
			presenceIcon = rawData[offset + 1];
			voicemailIcon = rawData[offset + 2] != 0x00;;
			missedCallIcon = rawData[offset + 3] != 0x00;;
			meetingIcon = rawData[offset + 4] != 0x00;;
			appButtonLedPulse = rawData[offset + 5];
			appButtonLedColor = rawData[offset + 6];
			appContextCode = rawData[offset + 7];
		}

		@Override
		public byte[] getBytes() {
			byte[] output = new byte[8];
			output[0] = mute2byte(muted);
			output[1] = presenceIcon;
			output[2] = mute2byte(voicemailIcon);
			output[3] = mute2byte(missedCallIcon);
			output[4] = mute2byte(meetingIcon);
			output[5] = appButtonLedPulse;
			output[6] = appButtonLedColor;
			output[7] = appContextCode;
			return output;
		}

		@Override
		public int size() {
			return EType.DeviceState.bodySize;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("muted:").append(muted)
			.append(" presence:").append(presenceIcon)
			.append(" voicemail:").append(voicemailIcon)
			.append(" missedCall:").append(missedCallIcon)
			.append(" meeting:").append(meetingIcon)
			.append(" appButtonPulse:").append(appButtonLedPulse)
			.append(" appContex:").append(appContextCode);
			return str.toString();
		}
	}
	
	/**
	 * Layout is two unsigned length bytes, then the caller id bytes, then the number bytes, all
	 * UTF-8. For example, caller id "Al" and number "12" give 2, 2, 'A', 'l', '1', '2', and size()
	 * is 6.
	 */
	public static class NewAppCallMessageBody extends MessageBody {

		public String callerId;
		public String phoneNumber;
		
		public NewAppCallMessageBody() {}
		
		public NewAppCallMessageBody(String callerId, String phoneNumber) {
			this.callerId = callerId;
			this.phoneNumber = phoneNumber;
		}
		
		@Override
		public void parse(byte[] rawData, int offset) {
			final int callerIdLen = rawData[offset] & 0xFF;
			final int numberLen = rawData[offset+1] & 0xFF;
			// A zero length yields an empty string rather than null, so toString and getBytes work
			// on the parsed result.
			if (callerIdLen > 0) {
				byte[] arr = new byte[callerIdLen];
				System.arraycopy(rawData, offset+2, arr, 0, callerIdLen);
				callerId = new String(arr, StandardCharsets.UTF_8);
			} else {
				callerId = "";
			}
			
			if (numberLen > 0) {
				byte[] arr = new byte[numberLen];
				// The number starts after both length bytes and the caller id bytes, which is why
				// callerIdLen is added to the offset.
				System.arraycopy(rawData, offset+2+callerIdLen, arr, 0, numberLen);
				phoneNumber= new String(arr, StandardCharsets.UTF_8);
			} else {
				phoneNumber = "";
			}
		}

		@Override
		public byte[] getBytes() {
			// A null or empty string is written with length 0; size() repeats the same rule so
			// that it always matches getBytes.
			byte[] callerIdBytes = TextUtils.isEmpty(callerId) ? new byte[0] : callerId.getBytes(StandardCharsets.UTF_8);
			byte[] numberBytes = TextUtils.isEmpty(phoneNumber) ? new byte[0] :  phoneNumber.getBytes(StandardCharsets.UTF_8);
			byte[] output = new byte[2+callerIdBytes.length+numberBytes.length];
			output[0] = (byte) callerIdBytes.length;
			output[1] = (byte) numberBytes.length;
			System.arraycopy(callerIdBytes, 0, output, 2, callerIdBytes.length);
			System.arraycopy(numberBytes, 0, output, 2 + callerIdBytes.length, numberBytes.length);
			return output;
		}

		@Override
		public int size() {
			byte[] callerIdBytes = TextUtils.isEmpty(callerId) ? new byte[0] : callerId.getBytes(StandardCharsets.UTF_8);
			byte[] numberBytes = TextUtils.isEmpty(phoneNumber) ? new byte[0] :  phoneNumber.getBytes(StandardCharsets.UTF_8);
			return 2+callerIdBytes.length+numberBytes.length;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("\"").append(callerId).append("\" ")
			.append("\"").append(phoneNumber).append("\"");
			return str.toString();
		}
	}
	
	/**
	 * Layout is a four-byte big-endian call id, an unsigned length byte, then the caller id in
	 * UTF-8; size() is 5 plus the UTF-8 length.
	 */
	public static class CallerIdMessageBody extends MessageBody {

		public int callId;
		public String callerId;
		
		public CallerIdMessageBody() {}
		
		public CallerIdMessageBody(int callId, String callerId) {
			this.callId = callId;
			this.callerId = callerId;
		}
		
		@Override
		public void parse(byte[] rawData, int offset) {
			byte[] callIdBytes = new byte[] { rawData[offset], rawData[offset + 1], rawData[offset + 2], rawData[offset + 3] };
			callId = ByteBuffer.wrap(callIdBytes).getInt();
			// Moves past the call id so the length byte and the text offsets below are relative to
			// it.
			offset+=4;
			final int callerIdLen = rawData[offset] & 0xFF;
			byte[] arr = new byte[callerIdLen];
			System.arraycopy(rawData, offset+1, arr, 0, callerIdLen);
			callerId = new String(arr, StandardCharsets.UTF_8);
		}

		@Override
		public byte[] getBytes() {
			byte[] callIdBytes = ByteBuffer.allocate(4).putInt(callId).array();
			byte[] callerIdBytes = callerId.getBytes(StandardCharsets.UTF_8);
			byte[] output = new byte[4+1+callerIdBytes.length];
			System.arraycopy(callIdBytes, 0, output, 0, callIdBytes.length);
			output[4] = (byte) callerIdBytes.length;
			System.arraycopy(callerIdBytes, 0, output, 5, callerIdBytes.length);
			return output;
		}

		@Override
		public int size() {
			return 4+1+callerId.getBytes(StandardCharsets.UTF_8).length;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append(callId).append(" ").append(callerId);
			return str.toString();
		}
	}
	
	/**
	 * A single length-prefixed UTF-8 app name; the length byte is read as unsigned, so it ranges
	 * from 0 to 255.
	 */
	public static class AppNameMessageBody extends MessageBody {

		public String appName;
		
		public AppNameMessageBody() {}
		
		public AppNameMessageBody(String appName) {
			this.appName = appName;
		}
		
		@Override
		public void parse(byte[] rawData, int offset) {
			final int appNameLen = rawData[offset] & 0xFF;
			byte[] arr = new byte[appNameLen];
			System.arraycopy(rawData, offset+1, arr, 0, appNameLen);
			appName = new String(arr, StandardCharsets.UTF_8);
		}

		@Override
		public byte[] getBytes() {
			byte[] appNameBytes = appName.getBytes(StandardCharsets.UTF_8);
			byte[] output = new byte[1+appNameBytes.length];
			output[0] = (byte) appNameBytes.length;
			System.arraycopy(appNameBytes, 0, output, 1, appNameBytes.length);
			return output;
		}

		@Override
		public int size() {
			return 1+appName.getBytes(StandardCharsets.UTF_8).length;
		}
		
		public String toString() {
			return appName;
		}
	}
	
	/**
	 * Shared encoder for the boolean flags of the mute and device state bodies: true becomes 0x01
	 * and false becomes 0x00.
	 */
	private static byte mute2byte(boolean mute) {
		return mute ? (byte) 0x01 : (byte) 0x00;
	}

}
