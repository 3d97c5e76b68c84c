/*
 * Drives a two-inch Bluetooth receipt printer through one shared instance. connect opens an RFCOMM
 * socket with up to two attempts and starts a worker thread that reads the printer's replies into
 * a three-byte ring. The formatting and text methods write bytes to the socket as soon as they are
 * called, so printAll only sleeps to give the printer time to finish. setMicroFeedAdjustment
 * writes a command, then spins on the reply ring until the expected three-byte answer appears.
 * stopService closes the socket and sets a flag so the worker's resulting read failure does not
 * run cleanup again; cleanUpResources also drops the shared instance.
 */
package com.dravevo.android.financemanager.common.printer.logon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.Layout;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class LogonPrintService2Inch {

    private String TAG = LogonPrintService2Inch.class.getName();
    private static final int MAX_MSG_LENGTH = 8191;
    /**
     * UUID of the service record the RFCOMM socket is created against in connect.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static int MAX_PRINT_LIMIT = 8191;
    private static int INITIALIZE_RETURN_BYTE = 0;
    private static int UPDATE_RETURN_BYTE = 1;
    private static final long WAIT_800 = 800;
    private byte[] data = new byte[MAX_PRINT_LIMIT];
    private boolean isBilling;
    private int dataIndex = -1;
    private WorkerThread clientHandler;
    /**
     * Three-slot ring that the worker thread fills from printer replies; it is replaced by a fresh
     * zeroed array before each step that waits for a reply.
     */
    private byte[] returnBytes = new byte[3];
    /**
     * Slot written last in returnBytes; -1 means the next byte goes to slot 0.
     */
    private int returnBytesIndex = -1;
    /**
     * Characters per printed line at normal width; double width halves it to 19.
     */
    public static final int NO_OF_CHARS_IN_LINE = 38;
    public static final int NO_OF_CHARS_IN_LINE_D_W = 19;
    /**
     * Set by stopService before it closes the socket and cleared on each new connection, so the
     * worker skips cleanup when its read fails because of a deliberate close.
     */
    private boolean ignoreCleanupResources = false;

    /**
     * @return byte array of return bytes which are
     * from printer
     */
    public synchronized byte[] getReturnBytes() {
        // Returns the live array rather than a snapshot, so its slots can change after return as
        // the worker writes; waiters call this again on every loop pass.
        return returnBytes;
    }

    /**
     * @param returnBytes byte array
     * @param noOfBytes   integer no of bytes to copy
     * @param type        integer show the type of operation
     *                    INITIALIZE_RETURN_BYTE --> use the given byte array
     *                    as <b>returnBytes</b>
     *                    UPDATE_RETURN_BYTE --> append to the <b>byte[] returnBytes</b>
     */

    public synchronized void setReturnBytes(byte[] returnBytes, int noOfBytes, int type) {
        // INITIALIZE keeps the caller's array itself and resets the ring position; noOfBytes is
        // ignored in that case.
        if (type == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = returnBytes;
            this.returnBytesIndex = -1;
        } else {
            // UPDATE copies bytes in order into the three slots and wraps to slot 0 after slot 2.
            // Example: after an initialize, incoming bytes a, b, c, d land in slots 0, 1, 2; then
            // index 2 resets to -1 and d overwrites slot 0. A count of 0 or -1 copies nothing.
            for (int i = 0; i < noOfBytes; i++) {
                if (this.returnBytesIndex >= 2) {
                    this.returnBytesIndex = -1;
                }
                this.returnBytes[++this.returnBytesIndex] = returnBytes[i];
            }
        }
    }

    /**
     * Shared instance handed out by getCashPrintService and nulled by closeCashPrintService.
     */
    private static LogonPrintService2Inch cashPrintService;

    /**
     * Turns Bluetooth on when an adapter exists and is off; no connection is made here.
     */
    private LogonPrintService2Inch(boolean isBilling) {
        this.isBilling = isBilling;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * @return default cashService instance
     */
    public static LogonPrintService2Inch getCashPrintService() {
        // Created on first use; later calls return the same object until closeCashPrintService
        // clears it.
        if (cashPrintService == null) {
            cashPrintService = new LogonPrintService2Inch(false);
        }
        return cashPrintService;
    }

    /**
     * setting cash print service instance to null
     */
    public static void closeCashPrintService() {
        if (cashPrintService != null) {
            // Only drops the reference; the old instance's socket is closed by stopService, which
            // cleanUpResources calls first.
            cashPrintService = null;
        }
    }

    /**
     * Does nothing when a worker already exists, so a second call while connected keeps the first
     * connection.
     */
    public void connect(BluetoothDevice device) throws IOException, Exception {
        if (clientHandler == null) {
            BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                // Discovery is cancelled first because an active scan slows a socket connect.
                boolean cancelled = bluetoothAdapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelled + "]");
            }
            boolean isConnected = false;
            // The count is raised before each attempt, so attempts run with counts 2 and 3. The
            // first failure sleeps 3 seconds and retries; the second rethrows its IOException to
            // the caller.
            int connectTryCount = 1;
            while (!isConnected) {
                connectTryCount++;
                try {
                    bluetoothSocket.connect();
                    isConnected = true;
                } catch (IOException x) {
                    x.printStackTrace();
                    Log.d("PrinteService", "connectTryCount==>" + connectTryCount);
                    isConnected = false;   //start again
                    if (connectTryCount == 3) {
                        //to avoid infinte looping
                        throw x;
                    } else {
                        try {
                            Thread.sleep(3000);   //delay of 3 seconds
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            // Cleared before the worker starts, so a later loss of connection does run cleanup.
            ignoreCleanupResources = false;
            clientHandler = new WorkerThread(bluetoothSocket);
            clientHandler.start();
            Log.d(TAG, "connect(BluetoothDevice device)==>connected");

            // code to create byte array called returnBytes which
            // having a checkerByte initially to check the connection established or not
            byte[] checkerBytes = new byte[3];
            setReturnBytes(checkerBytes, checkerBytes.length, INITIALIZE_RETURN_BYTE);
            // A fixed 800 ms sleep, not a check of the reply ring.
            waitForConnectComplete();
        }

    }

    /**
     * Resets the ring before writing so an earlier reply cannot end the wait at once. The count is
     * cast to one byte: 200 becomes -56, but the same low eight bits still go out.
     */
    public void setMicroFeedAdjustment(int noOfFeeds) throws Exception {
        byte[] checkerBytes = new byte[3];
        setReturnBytes(checkerBytes, checkerBytes.length, INITIALIZE_RETURN_BYTE);
        byte[] writeBuffer = new byte[2];
        writeBuffer[0] = (byte) 0x0B;
        writeBuffer[1] = (byte) noOfFeeds;
        // With no connection nothing is written, and the wait below then throws at once because
        // clientHandler is null.
        if (clientHandler != null) {
            clientHandler.write(writeBuffer);
        }
        waitMicroFeedAdjustmentComplete();
        Log.d(TAG, "setMicroFeedAdjustment==>set");
    }

    public void waitMicroFeedAdjustmentComplete() throws Exception {
        byte[] currentBytes = getReturnBytes();
        // Spins without sleeping until slots 0, 1 and 2 hold 0x0B, 0x06 and 0x06. Because the ring
        // wraps, the reply has to start at slot 0, which holds here since the index was just
        // reset.
        while (!(currentBytes[0] == (byte) 0x0B && currentBytes[1] == (byte) 0x06 && currentBytes[2] == (byte) 0x06)) {
            try {
                // The worker nulls clientHandler through cleanup when the link drops; apart from
                // the expected reply, this throw is the only way out of the loop.
                if (this.clientHandler == null) {
                    throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                }
                Log.d(TAG, "waitMicroFeedAdjustmentComplete....");
            } catch (InterruptedException x) {
            }
            currentBytes = getReturnBytes();
        }
        Log.d(TAG, "waitMicroFeedAdjustmentCompleted");
    }


    /**
     * Sends one line feed per count; zero or a negative count sends nothing.
     */
    public void printLine(int noOfLines) {
        for (int i = 0; i < noOfLines; i++) {
            printLine();
        }
    }

    public void printLine() {
        print(LogonPrinterCommandType.LINE_FEED);
    }

    public void setNormalFont() {
        print(LogonPrinterCommandType.FONT_STYLE_REGULAR);
    }

    public void setDoubleHeightFont() {
        print(LogonPrinterCommandType.FONT_SIZE_DOUBLE_HEIGHT);
    }

    public void setDoubleWidthFont() {
        print(LogonPrinterCommandType.FONT_SIZE_DOUBLE_WIDTH);
    }

    public void setCenterAlign() {
        print(LogonPrinterCommandType.FONT_CENTER_ALLIGN);
    }

    public void setLeftAlign() {
        print(LogonPrinterCommandType.FONT_LEFT_ALLIGN);
    }

    public void setDoubleWidthHeightFont() {
        print(LogonPrinterCommandType.FONT_SIZE_DOUBLE_W_H);
    }

    public void setRegularFontStyle() {
        print(LogonPrinterCommandType.FONT_SIZE_NORMAL);
    }

    public void setBoldFontStyle() {
        print(LogonPrinterCommandType.FONT_STYLE_BOLD);
    }

    public void setTextData(String data) {
        // Null or empty text is replaced by one space, so each call still advances exactly one
        // line.
        setTextData((data == null || data.length() == 0 ? " " : data),
                Layout.Alignment.ALIGN_NORMAL);
    }

    public void setTextData(String data,
                            Layout.Alignment alignment) {
        print(data);
        printLine();
    }

    private void print(String msg) {
        // getBytes uses the platform default charset, so characters it cannot encode are replaced
        // before sending.
        byte[] msgData = msg.getBytes();
        print(msgData);
    }

    private void print(LogonPrinterCommandType commandType) {
        print(commandType.getCommand());
    }

    /**
     * Writes at once on the caller's thread. When there is no connection the bytes are dropped,
     * and write failures are only printed, never thrown.
     */
    public void print(byte[] b) {
        if (clientHandler != null) {
            try {
                clientHandler.write(b);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

    }

    public void waitForConnectComplete() throws Exception {
        Thread.sleep(WAIT_800);
        Log.d(TAG, "waitForConnectCompleted");
    }

    /**
     * Bytes were already written by each print call, so this only waits sleepTime milliseconds for
     * the printer to finish; an interrupt ends the wait early.
     */
    public void printAll(long sleepTime) throws Exception {
        Log.d(TAG, "printAll()==>before print");
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        Log.d(TAG, "printAll()==>after print");
    }

    /**
     * Same as printAll with a 2000 ms wait.
     */
    public void printAll2() throws Exception {
        printAll(2000);
    }

    /**
     * Closes the connection, then drops the shared instance so the next getCashPrintService builds
     * a fresh one.
     */
    public void cleanUpResources() {
        stopService();
        closeCashPrintService();
    }

    /**
     * Owns one socket: run reads replies on its own thread, while write is called from the
     * caller's thread.
     */
    private class WorkerThread extends Thread {

        private BluetoothSocket bluetoothSocket;
        private InputStream inputStream;
        private OutputStream outputStream;

        public WorkerThread(BluetoothSocket bluetoothSocket) {
            Log.d(TAG, "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            this.bluetoothSocket = bluetoothSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                // If either stream cannot be obtained, that field stays null.
                tmpIn = bluetoothSocket.getInputStream();
                tmpOut = bluetoothSocket.getOutputStream();
            } catch (IOException x) {
                Log.e(TAG, "WorkerThread==> temp sockets not created", x);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void run() {
            // Reads at most three bytes at a time, the size of the reply ring.
            byte[] buffer = new byte[3];
            int bytes;

            while (true) {
                try {
                    bytes = inputStream.read(buffer);
                    Log.d(TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + new Date().toString());
                    // Bytes are signed, so a reply byte 0xFA is logged as -6.
                    Log.d(TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    // Copies only the count actually read; a one-byte read moves the ring forward
                    // by one slot.
                    setReturnBytes(buffer, bytes, UPDATE_RETURN_BYTE);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped");
                    // When stopService caused the failure the flag is set and cleanup is skipped;
                    // otherwise the lost connection tears down the service and the shared
                    // instance.
                    if (!ignoreCleanupResources) {
                        cleanUpResources();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped because of exception" + e.getMessage());
                    if (!ignoreCleanupResources) {
                        cleanUpResources();
                    }
                    break;
                }
            }
        }

        /**
         * Rethrows after logging so callers such as setMicroFeedAdjustment see the failure.
         */
        public void write(byte[] buffer) throws Exception {
            try {
                outputStream.write(buffer);
            } catch (Exception x) {
                Log.e(TAG, "Exception during write", x);
                throw x;
            }
        }

        /**
         * Single-byte variant that only logs failures.
         */
        public void write(byte bytes) {
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /* Shuts down the connection: closes the streams and the socket */
        public void cancel() {
            // Each stream and the socket is nulled after closing, so a second cancel does nothing.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                    bluetoothSocket = null;
                }
            } catch (IOException x) {
                Log.e(TAG, "close() of connect socket failed", x);
            }
        }
    }

    /**
     * The flag is set before closing so the worker's read, which fails once the socket closes,
     * does not call cleanUpResources again. clientHandler is then nulled so connect can open a new
     * link.
     */
    public void stopService() {
        ignoreCleanupResources = true;
        if (clientHandler != null) {
            clientHandler.cancel();
            clientHandler = null;
        }
    }


}
