/*
 * Wraps the input and output streams of one Bluetooth socket so the app can write text or raw
 * bytes, relay one reply to another socket, and deliver incoming data to a listener. The
 * constructor fetches both streams once, and every other method shares them. startReadingInput
 * launches a reader thread that keeps pushing chunks to the listener until stopReadingInput or
 * destroy interrupts it. destroy stops that thread before closing both streams.
 */
package com.lanvino.common.controller.phone.telecom.bt.poly;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lanvino.common.controller.phone.telecom.TelecomLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * InputOutputStream Wrapper Class
 */
public class PolyWrapperStream {

    private static final String TAG = "PolyWrapperStream";
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ReadInputThread mReadInputThread;

    /**
     * If either getter throws, the exception is only logged, and any field not yet assigned stays
     * null.
     */
    PolyWrapperStream(BluetoothSocket pClientSocket) {
        try {
            mInputStream = pClientSocket.getInputStream();
            mOutputStream = pClientSocket.getOutputStream();
        } catch (IOException e) {
            TelecomLog.d(TAG, "Error creating stream: " + e);
        }
    }

    /**
     * Encodes the text as UTF-8. A write failure is logged and swallowed, so the caller is not
     * told.
     */
    void write(String pMessage) {
        List<byte[]> readBytesList = new ArrayList<>();
        try {
            // Writing message to output stream
            mOutputStream.write(pMessage.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TelecomLog.w(TAG, "write - exception while writing to output stream: " + e);
            return;
        }
    }

    void writeBytes(byte [] pBytes) {
        try {
            // Writing message to output stream
            mOutputStream.write(pBytes);
        } catch (IOException e) {
            TelecomLog.w(TAG, "writeBytes - exception while writing to output stream: " + e);
        }
    }

    /**
     * This method triggers the reading Input thread
     *
     * @param pListener input listener
     */
    public void startReadingInput(IReadInputListener pListener) {

        // Each call replaces the reference with a new thread without stopping an earlier one.
        mReadInputThread = new ReadInputThread(pListener);
        mReadInputThread.start();
    }

    /**
     * Stops reading input thread
     */
    public void stopReadingInput() {
        if (mReadInputThread != null) {
            // The thread sees the interrupt either at its loop check or during its 100 ms sleep,
            // which throws and ends run through the catch. join waits at most 1000 ms, and the
            // reference is cleared either way.
            mReadInputThread.interrupt();
            try {
                mReadInputThread.join(1000);
            } catch (InterruptedException e) {
            }
            mReadInputThread = null;
        }

    }

    /**
     * Writes the message to the device, reads its reply and forwards the reply to the iOS client
     *
     * @param clientSocket Socket Client
     * @param message      Input message
     * @return emits the reply and then a status message
     */
    Observable<String> readAndWriteToIosClient(final Socket clientSocket, String message) {
        Log.d("NSD: ", " read and write to ios client");
        // Nothing is written until subscription, and each subscriber triggers its own write and
        // read. An exception thrown inside, such as an IOException from either socket, reaches the
        // subscriber through onError.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // Writing message to output stream
                mOutputStream.write(message.toString().getBytes(StandardCharsets.UTF_8));

                // Reading from input stream
                byte[] buffer = new byte[1024];
                // One read returns whatever has arrived, up to 1024 bytes, and copyOf trims the
                // buffer to that count. For example, a 12-byte reply yields a 12-byte array, which
                // is decoded with the platform default charset.
                int numberOfBytesRead = mInputStream.read(buffer);
                byte[] readBytes = Arrays.copyOf(buffer, numberOfBytesRead);
                emitter.onNext(new String(readBytes));

                Log.d("NSD: ", "ios sending result => " + new String(readBytes));

                // Sends the result back to IOS device
                clientSocket.getOutputStream().write(readBytes);

                emitter.onNext("Sent data to IOS device.");
            }
        });
    }

    public void destroy() {
        // stopReadingInput runs first, so the reader thread is interrupted before the input stream
        // closes. Each stream closes in its own try, so a failed output close still lets the input
        // close. Nulling the fields makes a repeat call skip them.
        stopReadingInput();
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            TelecomLog.w(TAG, "Exception closing output stream: " + e);
        }

        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
        } catch (IOException e) {
            TelecomLog.w(TAG, "Exception closing input stream: " + e);
        }
    }

    /**
     * Input Thread Listener
     */
    public interface IReadInputListener {
        void onNewMessage(byte[] pMessage, int pLength);
    }

    /**
     * Thread class used to read the messages
     */
    private class ReadInputThread extends Thread {
        private WeakReference<IReadInputListener> mListener;

        ReadInputThread(IReadInputListener pListener) {
            mListener = new WeakReference<>(pListener);
        }

        @Override
        public void run() {
            try {
                while (!interrupted()) {
                    byte[] message = new byte[1024];
                    int numberOfBytesRead = mInputStream.read(message);
                    // The listener is called before the length check, so at end of stream it
                    // receives -1 as the length once before the loop ends.
                    mListener.get().onNewMessage(message, numberOfBytesRead);
                    if (numberOfBytesRead < 0) {
                        break;
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                Log.w(TAG, "Exception reading input: " + e);
            }
        }
    }
}
