/*
 * Drives a Bluetooth printer over an RFCOMM socket. Text is buffered locally as bytes and sent in
 * one write, and each command is confirmed by polling a three-byte response slot that a background
 * WorkerThread fills from the socket's input stream. There are two lazily created instances, one
 * for billing and one for cash, and cleanUpResources clears the slot its own instance occupies.
 * connect must run first: it starts the worker, resets the response slot and blocks until the
 * printer answers. setMicroFeedAdjustment, the font setters and printAll each reset the slot,
 * write, then spin in a waitFor method until the expected bytes appear or the worker has been torn
 * down.
 */
package com.dravevo.android.financemanager.common.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.dravevo.android.financemanager.constants.PrinterType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class PrintServiceOld {

    private String TAG = PrintServiceOld.class.getName();
    /**
     * Chooses which static slot cleanUpResources clears: true for the billing instance, false for
     * the cash instance.
     */
    private boolean isBilling;
    /**
     * Set only by connect and nulled by stopService; every wait loop treats a null handler as a
     * lost printer and throws.
     */
    private WorkerThread clientHandler;
    private static PrintServiceOld billPrintService;
    private static PrintServiceOld cashPrintService;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when the socket is opened.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Pending print bytes; static fields are initialised before instance fields, so the array
     * holds 8191 bytes.
     */
    private byte[] data = new byte[MAX_PRINT_LIMIT];
    /**
     * Index of the last byte written into data, -1 when empty; appends use pre-increment, so the
     * byte count is dataIndex + 1.
     */
    private int dataIndex = -1;
    /**
     * Latest printer response; a command method replaces it with a zeroed array before writing, so
     * a stale reply cannot satisfy the next wait.
     */
    private byte[] returnBytes = new byte[3];
    /**
     * Index of the last slot the worker wrote in returnBytes; -1 means the next byte goes to slot
     * 0.
     */
    private int returnBytesIndex = -1;
    private static int MAX_PRINT_LIMIT = 8191;
    private static int INITIALIZE_RETURN_BYTE = 0;
    private static int UPDATE_RETURN_BYTE = 1;
    /**
     * Set by stopService so the worker's read failure, caused by closing the streams, does not
     * trigger a second cleanup; connect resets it.
     */
    private boolean ignoreCleanupResources = false;
    private PrinterType printerType;

    /**
     * Only turns the adapter on if it is off; no socket is opened until connect.
     */
    private PrintServiceOld(boolean billing, final PrinterType printerType) {
        this.printerType = printerType;
        this.isBilling = billing;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (null != mBluetoothAdapter) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }

    }

    public synchronized byte[] getReturnBytes() {
        return returnBytes;
    }

    /**
     * INITIALIZE_RETURN_BYTE swaps in the given array and rewinds the index, ignoring noOfBytes.
     * Any other value copies noOfBytes bytes into the three slots in turn. After a reset, a 2-byte
     * read fills slots 0 and 1 (index 1). A following 2-byte read fills slot 2, wraps, then fills
     * slot 0. A noOfBytes of zero or less copies nothing.
     */
    public synchronized void setReturnBytes(byte[] bytes, int noOfBytes, int initialize) {
        if (initialize == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = bytes;
            returnBytesIndex = -1;
        } else {
            for (int i = 0; i < noOfBytes; i++) {
                // Wraps before writing, so the index never passes 2 and the array is written
                // cyclically rather than shifted.
                if (returnBytesIndex >= 2) {
                    returnBytesIndex = -1;
                }
                returnBytes[++returnBytesIndex] = bytes[i];
            }
        }
    }

    /**
     * printerType is used only on first creation; later calls return the existing instance
     * whatever type they pass.
     */
    public static PrintServiceOld getBillPrintService(final PrinterType printerType) {
        if (billPrintService == null) {
            billPrintService = new PrintServiceOld(true, printerType);
        }
        return billPrintService;
    }

    /**
     * Only drops the static reference and does not stop the worker; cleanUpResources calls
     * stopService first.
     */
    public static void closeBillPrintService() {
        if (billPrintService != null) {
            billPrintService = null;
        }
    }

    public static PrintServiceOld getCashPrintService(final PrinterType printerType) {
        if (cashPrintService == null) {
            cashPrintService = new PrintServiceOld(false, printerType);
        }
        return cashPrintService;
    }

    public static void closeCashPrintService() {
        if (cashPrintService != null) {
            cashPrintService = null;
        }
    }

    /**
     * Blocks the caller through the connect retries and until the printer's first response, so it
     * should not run on a thread that must stay responsive.
     */
    public void connect(final BluetoothDevice device)
            throws IOException, Exception {

        // If a worker already exists the call does nothing, so repeated connects reuse the open
        // socket.
        if (clientHandler == null) {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MY_UUID);

            // Make sure Bluetooth is on and stop any running discovery
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null != mBluetoothAdapter) {
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                // Discovery is cancelled before socket.connect() because an ongoing discovery
                // slows a connection attempt.
                boolean cancelled = mBluetoothAdapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelled + "]");
            }
            boolean socketConnected = false;
            // The counter is incremented before each attempt, so the first try runs at 2 and the
            // second at 3. A second failure rethrows the IOException: at most two attempts, with a
            // 3-second pause between them.
            int connectTryCount = 1;
            while (!socketConnected) {
                connectTryCount++;
                try {
                    socket.connect();
                    socketConnected = true;
                } catch (IOException e) {
                    Log.d("PrinteService", "connectTryCount==>" + connectTryCount);
                    if (connectTryCount == 3) {
                        throw e;
                    } else {
                        socketConnected = false;
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e1) {
                        }
                    }
                }
            }

            // Re-arms automatic cleanup, which an earlier stopService may have disabled, so a
            // later read failure on this socket tears the instance down.
            this.ignoreCleanupResources = false;
            clientHandler = new WorkerThread(socket);
            clientHandler.start();
            Log.d(TAG, "connect(BluetoothDevice device)==>connected");

            // Zeroes the response slot so waitForConnectComplete waits for a fresh reply of 0x06
            // in the first two slots.
            setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

            waitForConnectComplete();
        }
    }

    /**
     * The count is cast to one byte, keeping its low 8 bits, so 300 is sent as 44.
     */
    public void setMicroFeedAdjustment(int noOfMicroFeeds) throws Exception {

        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

        byte[] bytes = new byte[]{0x0b, (byte) (noOfMicroFeeds)};

        if (clientHandler != null)
            clientHandler.write(bytes);

        waitMicroFeedAdjustmentComplete();

        Log.d(TAG, "setMicroFeedAdjustment==>set");
    }

    public void waitMicroFeedAdjustmentComplete() throws Exception {
        // Softland_DotMatrix printers are given a fixed 500 ms instead of a polled reply; every
        // other type must echo 0x0b followed by 0x06 0x06.
        if (printerType != PrinterType.Softland_DotMatrix) {
            byte[] bytes = getReturnBytes();
            // This loop has no sleep, so it polls continuously until the reply arrives or the
            // handler is cleared.
            while (bytes[0] != 0x0b || bytes[1] != 0x06 || bytes[2] != 0x06) {
                try {
                    if (clientHandler == null) {
                        // Only InterruptedException is caught here, so this Exception leaves the
                        // method.
                        throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                    }
                    Log.d(TAG, "waitMicroFeedAdjustmentComplete....");
                } catch (InterruptedException e) {

                }
                bytes = getReturnBytes();
            }
        } else {

            Thread.sleep(500);
        }
        Log.d(TAG, "waitMicroFeedAdjustmentCompleted");
    }

    /**
     * Sends the single byte 0x10, then waits for 0x10 in slot 0 and 0x06 in slots 1 and 2. If not
     * connected, nothing is written, and for any type but Softland_DotMatrix the wait throws on
     * its first pass, because the slot holds zeros and clientHandler is null.
     */
    public void setDoubleHeightFont() throws Exception {

        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

        byte command = 0x10;

        if (clientHandler != null) {
            clientHandler.write(command);
        }

        waitForDoubleHeightFontComplete();

        Log.d(TAG, "setDoubleFont==>set");
    }

    /**
     * Same sequence as setDoubleHeightFont, with 0x12 as the command and the expected echo.
     */
    public void setDoubleFont() throws Exception {

        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

        byte command = 0x12;

        if (clientHandler != null) {
            clientHandler.write(command);
        }

        waitForDoubleFontComplete();

        Log.d(TAG, "setDoubleFont==>set");
    }

    /**
     * Same sequence as setDoubleHeightFont, with 0x11 as the command and the expected echo.
     */
    public void setDoubleWidthFont() throws Exception {

        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

        byte command = 0x11;

        if (clientHandler != null)
            clientHandler.write(command);

        waitForDoubleWidthFontComplete();

        Log.d(TAG, "setDoubleFont==>set");
    }

    /**
     * Polls every 5 ms for 0x12 0x06 0x06, re-reading the reference each pass because a reset
     * replaces the array.
     */
    public void waitForDoubleFontComplete() throws Exception {


        if (printerType != PrinterType.Softland_DotMatrix) {
            byte[] bytes = getReturnBytes();
            while (bytes[0] != 0x12 || bytes[1] != 0x06 || bytes[2] != 0x06) {
                try {
                    if (clientHandler == null) {
                        throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                    }
                    Log.d(TAG, "waitForDoubleHeightFontComplete....");
                    Thread.sleep(5);
                } catch (InterruptedException e) {

                }
                bytes = getReturnBytes();
            }
        } else {

            Thread.sleep(500);
        }
        Log.d(TAG, "waitForDoubleHeightFontCompleted");
    }

    /**
     * Polls every 5 ms for 0x11 0x06 0x06; the log text names the double-height wait.
     */
    public void waitForDoubleWidthFontComplete() throws Exception {


        if (printerType != PrinterType.Softland_DotMatrix) {
            byte[] bytes = getReturnBytes();
            while (bytes[0] != 0x11 || bytes[1] != 0x06 || bytes[2] != 0x06) {
                try {
                    if (clientHandler == null) {
                        throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                    }
                    Log.d(TAG, "waitForDoubleHeightFontComplete....");
                    Thread.sleep(5);
                } catch (InterruptedException e) {

                }
                bytes = getReturnBytes();
            }
        } else {

            Thread.sleep(500);
        }
        Log.d(TAG, "waitForDoubleHeightFontCompleted");
    }

    /**
     * Same sequence as setDoubleHeightFont, with 0x09 as the command and the expected echo.
     */
    public void setNormalFont() throws Exception {

        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);

        byte command = 0x09;

        if (clientHandler != null)
            clientHandler.write(command);

        waitForNormalFontComplete();

        Log.d(TAG, "setNormalFont==>set");
    }

    public void waitForNormalFontComplete() throws Exception {
        if (printerType != PrinterType.Softland_DotMatrix) {
            byte[] bytes = getReturnBytes();
            while (bytes[0] != 0x09 || bytes[1] != 0x06 || bytes[2] != 0x06) {
                try {
                    if (clientHandler == null) {
                        throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                    }
                    Log.d(TAG, "waitForNormalFontComplete....");
                    Thread.sleep(5);
                } catch (InterruptedException e) {

                }
                bytes = getReturnBytes();
                Log.d(TAG, "waitForNormalFontComplete() first=" + Integer.toString(returnBytes[0], 16) + " sec=" + Integer.toString(returnBytes[1], 16) + " third=" + Integer.toString(returnBytes[2], 16));
            }
        } else {

            Thread.sleep(500);
        }
        Log.d(TAG, "waitForNormalFontCompleted");
    }

    /**
     * Polls every 5 ms for 0x10 0x06 0x06, or sleeps 500 ms for Softland_DotMatrix.
     */
    public void waitForDoubleHeightFontComplete() throws Exception {


        if (printerType != PrinterType.Softland_DotMatrix) {
            byte[] bytes = getReturnBytes();
            while (bytes[0] != 0x10 || bytes[1] != 0x06 || bytes[2] != 0x06) {
                try {
                    if (clientHandler == null) {
                        throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                    }
                    Log.d(TAG, "waitForDoubleHeightFontComplete....");
                    Thread.sleep(5);
                } catch (InterruptedException e) {

                }
                bytes = getReturnBytes();
            }
        } else {

            Thread.sleep(500);
        }
        Log.d(TAG, "waitForDoubleHeightFontCompleted");
    }

    /**
     * Each pass appends a space plus CR LF through print, then another CR LF, so printLine(2) adds
     * 10 bytes; zero or a negative count adds nothing.
     */
    public void printLine(int noOfLines) {
        for (int i = 1; i <= noOfLines; i++) {
            print(" ");
            printLine();
        }
    }

    /**
     * Appends CR LF without a bounds check; filling past 8191 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public void printLine() {
        data[++dataIndex] = 0x0d;
        data[++dataIndex] = 0x0a;
    }

    /**
     * getBytes() uses the platform default charset, so the appended byte count can exceed the
     * character count for non-ASCII text.
     */
    public void print(String text) {
        byte[] textBytes = text.getBytes();
        for (int i = 0; i < textBytes.length; i++) {
            data[++dataIndex] = textBytes[i];
        }
        printLine();
    }

    /**
     * Checks only the first two slots, so any third byte is ignored; polls every 5 ms.
     */
    public void waitForPrintComplete() throws Exception {

        byte[] bytes = getReturnBytes();

        while (bytes[0] != 0x06 || bytes[1] != 0x06) {
            try {
                if (clientHandler == null) {
                    throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                }
                Log.d(TAG, "waitForPrintComplete....");
                Thread.sleep(5);
            } catch (InterruptedException e) {

            }
            bytes = getReturnBytes();

        }

        Log.d(TAG, "waitForPrintCompleted");
    }

    /**
     * Same two-slot check as waitForPrintComplete, polling every 100 ms.
     */
    public void waitForConnectComplete() throws Exception {

        byte[] bytes = getReturnBytes();

        while (bytes[0] != 0x06 || bytes[1] != 0x06) {
            try {
                if (clientHandler == null) {
                    throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                }
                Log.d(TAG, "waitForConnectComplete....");
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            bytes = getReturnBytes();

        }

        Log.d(TAG, "waitForConnectCompleted");
    }

    /**
     * Copies data[0..dataIndex] into an exact-length array; with nothing buffered the array is
     * empty and the wait still needs two 0x06 bytes.
     */
    public void printAll() throws Exception {
        Log.d(TAG, "printAll()==>before print");
        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
        byte[] buf = new byte[dataIndex + 1];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = data[i];
        }
        if (clientHandler != null) {
            clientHandler.write(buf);
            try {
                // Pauses 600 ms after writing before polling begins.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        waitForPrintComplete();
        // The buffer is cleared only after the wait succeeds; if the write or wait throws, the
        // text stays and a later printAll sends it again.
        dataIndex = -1;
        data = new byte[MAX_PRINT_LIMIT];
        Log.d(TAG, "printAll()==>after print");
    }

    /**
     * After this, the next get call for the same kind creates a new instance.
     */
    public void cleanUpResources() {
        stopService();
        if (this.isBilling) {
            closeBillPrintService();
        } else {
            closeCashPrintService();
        }
    }

    public void stopService() {
        // Set before cancel so the worker ignores the read failure caused by closing its stream.
        this.ignoreCleanupResources = true;

        if (clientHandler != null) {
            clientHandler.cancel();
            clientHandler = null;
        }
    }

    /**
     * Owns the socket and its streams; run loops on reads and feeds each result to setReturnBytes
     * until a read fails.
     */
    private class WorkerThread extends Thread {
        private BluetoothSocket bluetoothSocket;
        private InputStream inputStream;
        private OutputStream outputStream;

        public WorkerThread(BluetoothSocket socket) {
            Log.d(TAG, "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            bluetoothSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "WorkerThread==> temp sockets not created", e);
            }

            // If getting the streams failed, both are null; run then fails on its first read and,
            // unless stopService has run, cleans up.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
        public void run() {
            // Reads at most 3 bytes at a time, and the actual count is passed on, so partial reads
            // fill the response slot across several passes.
            byte[] buffer = new byte[3];  // buffer store for the stream
            int bytes; // bytes returned from read()

            // Keep listening to the InputStream while connected
            try {
                while (true) {
                    // Read from the InputStream
                    bytes = inputStream.read(buffer);
                    Log.d(TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + (new Date()).toString());
                    Log.d(TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));

                    // Store the printer's response for the waiting methods
                    setReturnBytes(buffer, bytes, UPDATE_RETURN_BYTE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "WorkerThread.run()==>stopped");
                // Cleanup runs only when the failure was not caused by stopService, which avoids
                // recursion.
                if (!ignoreCleanupResources) {
                    cleanUpResources();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "WorkerThread.run()==>stopped because of exception" + ex.getMessage());
                if (!ignoreCleanupResources) {
                    cleanUpResources();
                }
            }
        }

        /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         */
        public void write(byte[] buffer) throws Exception {
            try {
                // Failures are rethrown, so printAll and setMicroFeedAdjustment fail before they
                // start waiting.
                outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);
                throw e;
            }
        }

        /**
         * Writes the low 8 bits and swallows IOException; a failed font command shows up only in
         * the following wait.
         */
        public void write(byte buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Closes input, output, then socket; if one close throws, the later ones are skipped.
         */
        public void cancel() {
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
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

}
