/*
 * Links the app to a remote Bluetooth device over an RFCOMM socket, relays call, mute and caller
 * name updates to it, and turns the device's messages into listener commands. init opens the
 * socket and starts the PolyWrapperStream reader, then sends Handshake and waits for an ACK.
 * Version and AppName are sent only if that ACK is positive. Sends run on the caller's thread
 * while the reader callback parses incoming frames, so the two share mAckConditionVariable,
 * mLastAck, mMuted and mUICMap. Every send uses mWrapperStream, so it needs init to have connected
 * first.
 */
package com.lanvino.common.controller.phone.telecom.bt.poly;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.lanvino.common.controller.phone.telecom.TelecomLog;
import com.lanvino.common.controller.phone.telecom.bt.BtDevice;
import com.lanvino.common.controller.phone.telecom.bt.BtDeviceType;
import com.lanvino.common.controller.phone.telecom.bt.IBtDeviceListener;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.AckMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.CallActionMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.DialOutMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.DtmfMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.EType;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.HfpIdMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.MessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.MuteStatusMessageBody;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyMessage.QueryResponseMessageBody;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneApi;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PolyDevice extends BtDevice{
	private static final String TAG = "PolyDevice";
	private static final UUID MY_UUID = UUID.fromString("cd41e4d1-4f08-4c20-a658-21983433e043");
	
	/**
	 * Command codes for onExecuteCommand; the argument passed is the dialed number String for
	 * CMD_DIAL, a boolean for CMD_MUTE, an int action for CMD_CALL_ACTION and a char tone for
	 * CMD_DTMF.
	 */
	public final static int CMD_DIAL = 1;
	public final static int CMD_MUTE = 2;
	public final static int CMD_CALL_ACTION = 3;
	public final static int CMD_DTMF = 4;
	
	public final static int ID_APP_BUTTON = 1;
	
	private BluetoothSocket mSocket;
	private PolyWrapperStream mWrapperStream;
	/**
	 * Maps an app call ID to the device's call handle byte, filled from HfpId messages; a call
	 * with no entry gets no CallerId message.
	 */
	private Map<Integer, Byte> mUICMap = new HashMap<Integer, Byte>();
	/**
	 * Sender and reader hand off ACKs here: the reader stores the body in mLastAck and then opens
	 * the condition.
	 */
	private ConditionVariable mAckConditionVariable = new ConditionVariable();
	private PolyMessage.AckMessageBody mLastAck;
	/**
	 * Last mute state, whether the app set it or the device reported it, so onSetMute sends only
	 * real changes.
	 */
	private boolean mMuted;
	private String mDialOutNumber;
	
	public PolyDevice(Context context, BluetoothDevice btDevice, IBtDeviceListener listener, IPhoneApi phoneApi) {
		super(context, btDevice, listener, phoneApi);
	}
	@Override
	public BtDeviceType getType()
	{
		return BtDeviceType.PolyElara;
	}
		
	@Override
	public boolean isConnected() {
		return (mSocket != null && mSocket.isConnected()) ? true : false;
	}
	
	@Override
	public void init(BluetoothAdapter bluetoothAdapter)
	{
		TelecomLog.d(TAG, "init()");
		try {
			// If creation fails, mSocket stays null and isConnected reports false.
			mSocket = this.mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException e) {
			TelecomLog.w(TAG, "init - Rfcomm socket creation failed: " + e);
			mSocket = null;
			return;
		}

		// Discovery is cancelled first because an active discovery slows down an RFCOMM connect.
		bluetoothAdapter.cancelDiscovery();

		try {
			mSocket.connect();
			mWrapperStream = new PolyWrapperStream(mSocket);
			// The reader must be running before the handshake, or the ACK that
			// sendMessageAndWaitForAck blocks on would never be read.
			mWrapperStream.startReadingInput(mReadInputListener);
			
			String packageName = Utils.Brands.isBrand(mContextRef.get(), "BriaEnterprise") ? "com.rendator.ccs" : "com.rendator.bvx";
			// Blocks this thread for up to 2000 ms waiting for the handshake ACK.
			if(sendMessageAndWaitForAck(EType.Handshake, new PolyMessage.HandshakeMessageBody(packageName)))
			{
				TelecomLog.w(TAG, "init - Rfcomm socket connected");
				sendMessage(EType.Version, (MessageBody)null);
				sendMessage(EType.AppName, new PolyMessage.AppNameMessageBody(Utils.Build.getApplicationName(mContextRef.get())));
			}
			else
			{
				// On a failed handshake, the stream and socket are torn down, close errors are
				// ignored, and mSocket is nulled so the device counts as disconnected.
				try{
					mWrapperStream.destroy();
					mSocket.close();
					TelecomLog.w(TAG, "init - Handshake failed");

				} catch (IOException e) {
				}
				finally {
					mSocket = null;
				}			}
		} catch (IOException connectException) {
			// Unable to connect; close the socket and get out

			TelecomLog.w(TAG, "init - Failed to connect rfcomm socket: " + connectException);

			if(mSocket != null)
			{
				try {
					mSocket.close();
				} catch (IOException closeException) {
				}
				finally {
					mSocket = null;
				}
			}
		}
	}
	
	@Override
	public void destroy()
	{
		TelecomLog.d(TAG, "destroy()");
		if(mSocket != null) 
		{
			try {
				// The stream is stopped before its socket is closed.
				if(mWrapperStream != null)
					mWrapperStream.destroy();
				mSocket.close();
				TelecomLog.w(TAG, "destroy - Rfcomm socket closed");
			}
			catch (IOException closeException) {
			}
			finally
			{
				mSocket = null;
			}
		}
	}
	
	@Override
	public void onCallStateChange(CallData callData, ECallStates state)
	{
		// Only calling and incoming states are announced, and the ACK result is not checked.
		if(state == ECallStates.STATE_CALLING || state == ECallStates.STATE_INCOMING)
		{
			sendMessageAndWaitForAck(EType.NewAppCall, new PolyMessage.NewAppCallMessageBody("", callData.getRemoteUser()));
		}
	}

	@Override
	public void onSetMute(boolean muted) 
	{
		if(muted != mMuted)
		{
			mMuted = muted;
			// Only the mute flag varies; the other DeviceState fields are fixed.
			sendMessage(EType.DeviceState, new PolyMessage.DeviceStateMessageBody(muted, 0, false, false, false, 1, 0));
		}
	} 

	@Override
	public void onSetRemoteDisplayName(int callId, String remoteDispName)
	{
		Byte uicHandle = mUICMap.get(callId);
		if(uicHandle != null)
		{
			sendMessage(EType.CallerId, new PolyMessage.CallerIdMessageBody(uicHandle.byteValue(), remoteDispName));
		}
	}
	
	/**
	 * Fire-and-forget: it does not wait for an ACK.
	 */
	private void sendMessage(EType messageType, MessageBody body)
	{
		PolyMessage msg = new PolyMessage(messageType, body);
		TelecomLog.d(TAG, "Sending message: " + msg.toString());
		mWrapperStream.writeBytes(msg.getBytes());
	}
	
	private boolean sendMessageAndWaitForAck(EType messageType, MessageBody body)
	{
		PolyMessage msg = new PolyMessage(messageType, body);
		TelecomLog.d(TAG, "Sending message: " + msg.toString());
		// Resetting the condition makes block wait for the ACK to this message; an open left over
		// from an earlier ACK would otherwise return at once.
		mAckConditionVariable.close();
		mWrapperStream.writeBytes(msg.getBytes());
		// Returns when the reader opens the condition or after 2000 ms.
		mAckConditionVariable.block(2000);
		// True only when a stored ACK exists and is not a NACK.
		return (mLastAck != null && mLastAck.nack == false);
	}
	
	private PolyWrapperStream.IReadInputListener mReadInputListener = new PolyWrapperStream.IReadInputListener() {
				
		@Override
		public void onNewMessage(byte[] bytes, int length) 
		{
			// One read can carry several messages, and they are handled in order.
			for(PolyMessage msg : PolyMessage.parse(bytes, length))
			{
				TelecomLog.d(TAG, "Message received: " + msg.toString());
				if(msg.getType() == EType.Invoke)
				{
					// Invoke is answered with a Query; the QueryResponse that follows carries the
					// button press.
					sendMessage(EType.Query, null);
				}
				else if(msg.getType() == EType.QueryResponse
						&& ((QueryResponseMessageBody)msg.getParsedBody()).appButtonPressType > 0)
				{
					mListenerRef.get().onButtonPressed(PolyDevice.this, ID_APP_BUTTON);
				}
				else if(msg.getType() == EType.DialOut)
				{
					mDialOutNumber = ((DialOutMessageBody)msg.getParsedBody()).number;
					mListenerRef.get().onExecuteCommand(PolyDevice.this, CMD_DIAL, ((DialOutMessageBody)msg.getParsedBody()).number);
				}
				else if(msg.getType() == EType.ACK)
				{
					// The ACK body is stored before open() so the waiting sender reads the new
					// value.
					mLastAck = (AckMessageBody)msg.getParsedBody();
					mAckConditionVariable.open();
				}
				else if(msg.getType() == EType.MuteStatus)
				{
					// Updating mMuted here means a later onSetMute with the same value is not
					// echoed back to the device.
					mMuted = ((MuteStatusMessageBody)msg.getParsedBody()).muted;
					mListenerRef.get().onExecuteCommand(PolyDevice.this, CMD_MUTE, mMuted);
				}
				else if(msg.getType() == EType.CallAction)
				{
					byte action = ((CallActionMessageBody)msg.getParsedBody()).action;
					mListenerRef.get().onExecuteCommand(PolyDevice.this, CMD_CALL_ACTION, (int) action);
				}
				else if(msg.getType() == EType.Dtmf)
				{
					char tone = ((DtmfMessageBody)msg.getParsedBody()).tone;
					mListenerRef.get().onExecuteCommand(PolyDevice.this, CMD_DTMF, tone);
				}
				else if(msg.getType() == EType.HfpId)
				{
					Byte hfpId = ((HfpIdMessageBody)msg.getParsedBody()).hfpId;
					String remoteDisplayName = ((HfpIdMessageBody)msg.getParsedBody()).callerId;
					List<CallData> calls = mPhoneApiRef.get().getCalls();
					
					// Each call whose remote user or display name matches callerId, ignoring case,
					// is mapped to hfpId and sent its name, with the display name preferred. For
					// example, callerId "bob" and call 7 with remote user "Bob" and an empty
					// display name gives the entry 7 → hfpId and a CallerId message of "Bob".
					for(CallData callData : calls)
					{
						// Save a map of Bria call ID to Polycom UIC
						if(remoteDisplayName != null &&
							(remoteDisplayName.equalsIgnoreCase(callData.getRemoteUser()) ||
							remoteDisplayName.equalsIgnoreCase(callData.getRemoteDisplayName())))
						{
							mUICMap.put(callData.getCallId(), hfpId);
							onSetRemoteDisplayName(callData.getCallId(), TextUtils.isEmpty(callData.getRemoteDisplayName()) ? 
									callData.getRemoteUser() : callData.getRemoteDisplayName());
						}
					}
				}
			}
		}
	};
}
