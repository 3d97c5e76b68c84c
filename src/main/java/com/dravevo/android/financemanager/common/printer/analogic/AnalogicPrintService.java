/*
 * Queues printer command bytes and text in a memory buffer, then sends them over a Bluetooth
 * RFCOMM socket to a printer. There are two lazily created singleton instances, one for billing
 * and one for cash. A caller first calls connect, which starts a worker thread that stores the
 * printer's reply bytes in a three-byte rolling array. The caller then queues content with
 * setFont, print, printMultiLine, printLine or printBarCode, and flushes it with printAll, which
 * writes the buffer and resets it. A write failure, or a reader failure before stopService has
 * run, closes the socket and clears the matching singleton, so the next get call builds a fresh
 * instance.
 */
package com.dravevo.android.financemanager.common.printer.analogic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class AnalogicPrintService {

    /**
     * Singletons handed out by getCashPrintService and getBillPrintService; they are nulled by the
     * close methods and by cleanUpResources, so the next getter call makes a new unconnected
     * instance.
     */
    private static AnalogicPrintService cashPrintService;
    private static AnalogicPrintService billPrintService;
    /**
     * The standard Serial Port Profile UUID, used to open an RFCOMM socket to the printer.
     */
    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Capacity of the send buffer; print methods write into it without bounds checks, so queuing
     * more than this many bytes before printAll throws an index exception.
     */
    private static int MAX_PRINT_LIMIT = 8191;
    private static final long WAIT_800 = 800;
    /**
     * Number of characters per printed line
     */
    public static final int NO_OF_CHARS_IN_LINE = 32;

    private static final int MAX_MSG_LENGTH = 8191;

    private String TAG = AnalogicPrintService.class.getName();

    private WorkerThread clientHandler;

    /**
     * Pending bytes for the next printAll, filled in order from index 0; dataIndex holds the index
     * of the last filled slot, so -1 means empty.
     */
    private byte[] data = new byte[MAX_PRINT_LIMIT];

    /**
     * starts with -1 to get started from 0
     */
    private int dataIndex = -1;

    /**
     * Last three bytes received from the printer, written by the reader thread and polled by
     * waitMicroFeedAdjustmentComplete, so both sides go through the synchronized accessors.
     */
    private byte[] returnBytes = new byte[3];

    public synchronized byte[] getReturnBytes() {
        return returnBytes;
    }

    /**
     * Starts with -1 so first thing done in code in this class is ++returnBytesIndex
     */
    private int returnBytesIndex = -1;

    private boolean isBilling;

    /**
     * Set by stopService so that the exception the reader thread gets after its socket is closed
     * does not run cleanUpResources a second time; connect clears it again.
     */
    private boolean ignoreCleanupResources = false;

    private static int INITIALIZE_RETURN_BYTE = 0;

    private static int UPDATE_RETURN_BYTE = 1;

    /**
     * INITIALIZE_RETURN_BYTE replaces the whole array and restarts the index, while
     * UPDATE_RETURN_BYTE copies noOfBytes bytes in a ring that wraps after slot 2. For example,
     * starting at index -1, two bytes fill slots 0 and 1, and two more fill slot 2 and then slot
     * 0.
     */
    public synchronized void setReturnBytes(byte[] returnBytes, int noOfBytes, int byteType) {
        if (byteType == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = returnBytes;
            returnBytesIndex = -1;
        } else {
            for (int i = 0; i < noOfBytes; i++) {
                if (returnBytesIndex >= 2) {
                    returnBytesIndex = -1;
                }
                this.returnBytes[++returnBytesIndex] = returnBytes[i];
            }
        }
    }

    /**
     * Only switches the default adapter on if it is off; no connection is made until connect.
     */
    private AnalogicPrintService(boolean isBilling) {
        this.isBilling = isBilling;

        BluetoothAdapter adapter = BluetoothAdapter
                .getDefaultAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
        }
    }

    public static AnalogicPrintService getBillPrintService() {
        if (billPrintService == null) {
            billPrintService = new AnalogicPrintService(true);
        }
        return billPrintService;
    }

    /**
     * Only drops the reference and does not close the socket; cleanUpResources calls stopService
     * before this.
     */
    public static void closeBillPrintService() {
        if (billPrintService != null) {
            billPrintService = null;
        }
    }

    public static AnalogicPrintService getCashPrintService() {
        if (cashPrintService == null) {
            cashPrintService = new AnalogicPrintService(false);
        }
        return cashPrintService;
    }

    public static void closeCashPrintService() {
        if (cashPrintService != null) {
            cashPrintService = null;
        }
    }

    /**
     * Queues three bytes: the two fixed bytes below, then the byte of commandType.
     */
    public void setFont(AnalogicPrinterCommandType commandType) {
        data[++dataIndex] = 0x1B;
        data[++dataIndex] = 0x4B;
        addCommand(commandType);
    }

    /**
     * Does nothing if a worker thread already exists. Otherwise it cancels discovery on the
     * adapter before connecting, since ongoing discovery slows Bluetooth connections.
     */
    public void connect(BluetoothDevice device) throws IOException, Exception {
        if (clientHandler == null) {
            BluetoothSocket socket = device
                    .createRfcommSocketToServiceRecord(MY_UUID);

            BluetoothAdapter adapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    adapter.enable();
                }

                boolean cancelled = adapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelled + "]");
            }
            // The count is raised before each attempt, so the first try runs at 2 and the second
            // at 3; a second failure rethrows, giving two attempts with a three-second pause
            // between them.
            int connectTryCount = 1;
            boolean connectionIsOK = false;
            while (!connectionIsOK) {
                connectTryCount += 1;
                try {
                    socket.connect();
                    connectionIsOK = true;
                } catch (IOException e) {
                    connectionIsOK = false;
                    e.printStackTrace();
                    Log.d("PrinteService", "connectTryCount==>" + connectTryCount);
                    if (connectTryCount == 3) {
                        throw e;
                    } else {
                        // wait for 3 seconds then try for connceting
                        try {
                            Thread.sleep(3000);
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                }
            }
            ignoreCleanupResources = false;
            clientHandler = new WorkerThread(socket);
            clientHandler.start();

            Log.d(TAG, "connect(BluetoothDevice device)==>connected");
            // Clears reply state so that bytes left over from an earlier session cannot satisfy a
            // later wait.
            setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
            waitForConnectComplete();
        }
    }

    /**
     * Sends the micro feed adjustment to the printer and waits for its acknowledgement
     */
    public void setMicroFeedAdjustment(int noOfMicroFeeds) throws Exception {
        // Reset first so the wait below needs a fresh acknowledgement rather than matching an old
        // one; only the low 8 bits of noOfMicroFeeds are sent.
        setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
        byte[] request = new byte[2];
        request[0] = 0x0B;
        request[1] = (byte) noOfMicroFeeds;
        if (clientHandler != null) {
            clientHandler.write(request);
        }
        // This is still reached when not connected; the wait then throws because clientHandler is
        // null.
        waitMicroFeedAdjustmentComplete();
        Log.d(TAG, "setMicroFeedAdjustment==>set");
    }

    /**
     * Busy-polls with no sleep and no timeout until the three reply slots hold 0x0B, 0x06, 0x06 in
     * that order. It re-reads the array on each pass because an initialize call swaps in a new
     * one. The plain Exception thrown when the worker is gone is not a RuntimeException, so it
     * escapes the catch.
     */
    public void waitMicroFeedAdjustmentComplete() throws Exception {
        byte[] rtnBytes = getReturnBytes();
        // ACK
        while ((rtnBytes[0] !=(byte)0x0B) ||  (rtnBytes[1] !=(byte)0x06) || (rtnBytes[2] !=(byte)0x06)) {
            try {
                if (clientHandler != null) {
                    Log.d(TAG, "waitMicroFeedAdjustmentComplete....");
                } else {
                    throw new Exception("Unexpected error; may be beacause of printer is turned off !");
                }
            } catch (RuntimeException re) {
                // do nothing
            }
            rtnBytes = getReturnBytes();
        }
        Log.d(TAG, "waitMicroFeedAdjustmentCompleted");
    }

    /**
     * Print the given number of empty lines with the passed command
     */
    public void printLine(AnalogicPrinterCommandType commandType, int noOfLine) throws Exception {
        // Each line is queued as the command byte followed by one space character.
        for (int i = 0; i < noOfLine; i++) {
            print(commandType, " ", false);
        }
    }

    private void addCommand(AnalogicPrinterCommandType commandType) {
        data[++dataIndex] = (byte) commandType.getCommand();
    }

    private static String replaceNewLineTabWithSpace(String data) {
        data = data.replaceAll("\r\n", " ");
        data = data.replaceAll("\n", " ");
        data = data.replaceAll("\r", " ");
        data = data.replaceAll("\t", " ");
        data = data.trim();
        return data;
    }

    public void printMultiLine(AnalogicPrinterCommandType commandType, String msg) throws Exception {
        printMultiLine(commandType, msg, null);
    }

    /**
     * Splits msg into 32-character chunks, each with its own start and end command; for example, a
     * 70-character message becomes lines of 32, 32 and 6 characters. A null msg fails on length();
     * an empty one becomes a single space in print.
     */
    public void printMultiLine(AnalogicPrinterCommandType commandType, String msg,
                               AnalogicPrinterCommandType endCommand) throws Exception {
        while (msg.length() > NO_OF_CHARS_IN_LINE) {
            print(commandType, msg.substring(0, NO_OF_CHARS_IN_LINE), endCommand, false);
            // remove first 32 chars from the input msg
            msg = msg.substring(NO_OF_CHARS_IN_LINE);
        }
        print(commandType, msg, endCommand, false);
    }

    /**
     * Queues five fixed header bytes followed by the string's bytes in the platform default
     * charset, with no length check and no terminator.
     */
    public void printBarCode(String barCode) {
        data[++dataIndex] = 0x1B;
        data[++dataIndex] = 0x5A;
        data[++dataIndex] = 0x31;
        data[++dataIndex] = 0x05;
        data[++dataIndex] = 0x50;
        byte[] barCodeBytes = barCode.getBytes();
        for (int i = 0; i < barCodeBytes.length; i++) {
            data[++dataIndex] = barCodeBytes[i];
        }
    }

    public void printWithStartEndCommand(AnalogicPrinterCommandType commandType, String msg,
                                         AnalogicPrinterCommandType endCommand, boolean trimSpace) throws Exception {
        print(commandType, msg, endCommand, trimSpace);
    }

    public void print(AnalogicPrinterCommandType commandType, String msg, boolean trimSpace) throws Exception {
        print(commandType, msg, null, trimSpace);
    }

    /**
     * Only queues bytes into the buffer; nothing is sent until printAll.
     */
    public void print(AnalogicPrinterCommandType commandType, String msg,
                      AnalogicPrinterCommandType endCommand, boolean trimSpace) throws Exception {
        if (msg == null) {
            msg = " ";
        }
        if (msg.length() == 0) {
            msg = " ";
        }
        // if trim && length > 32 => trim to 31 chars
        if (trimSpace && msg.length() > NO_OF_CHARS_IN_LINE) {
            msg = msg.substring(0, 31);
        }
        if (msg.length() > NO_OF_CHARS_IN_LINE) {
            throw new Exception(
                    "Exceeding max length of 32 chars for data; print cancelled");
        }
        addCommand(commandType);
        byte[] dataBytes = msg.getBytes();
        for (byte dataByte : dataBytes) {
            data[++dataIndex] = dataByte;
        }
        // add end command if passed
        if (endCommand != null) {
            addCommand(endCommand);
        }
    }


    /**
     * A fixed 800 ms pause that does not check any reply from the printer.
     */
    public void waitForPrintComplete() throws Exception {
        Thread.sleep(WAIT_800);
        Log.d(TAG, "waitForPrintCompleted");
    }

    public void waitForConnectComplete() throws Exception {
        Thread.sleep(WAIT_800);
        Log.d(TAG, "waitForConnectCompleted");
    }

    /**
     * Copies data[0..dataIndex] into an array of exact size; with nothing queued, dataIndex is -1
     * and a zero-length array is written. If there is no connection, the queued bytes are dropped
     * without an error, because the buffer is reset either way.
     */
    public void printAll(long waitTime) throws Exception {
        Log.d(TAG, "printAll()==>before print");
        if (dataIndex > MAX_MSG_LENGTH) {
            throw new Exception(
                    "Exceeding Maximum size of data can be printed is "
                            + MAX_MSG_LENGTH + " actual size of data is "
                            + dataIndex);
        }
        // dataIndex is the index of the last queued byte
        byte[] printBytes = new byte[dataIndex + 1];
        for (int i = 0; i < printBytes.length; i++) {
            printBytes[i] = data[i];
        }
        if (clientHandler != null) {
            clientHandler.write(printBytes);
            try {
                Thread.sleep(waitTime);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        dataIndex = -1;
        data = new byte[MAX_PRINT_LIMIT];
        Log.d(TAG, "printAll()==>after print");
    }

    /**
     * printAll with a fixed 2000 ms pause after the write.
     */
    public void printAll2() throws Exception {
        printAll(2000);
    }

    /**
     * Owns the socket and its streams; run reads replies and the write methods send on the
     * caller's thread.
     */
    private class WorkerThread extends Thread {

        private InputStream inputStream;

        private OutputStream outputStream;

        private BluetoothSocket bluetoothSocket;

        public WorkerThread(BluetoothSocket socket) {
            Log.d(TAG,
                    "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            bluetoothSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Get the input and output streams, using temp objects
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "WorkerThread==> temp sockets not created", e);
            }
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void run() {
            // Reads up to three bytes at a time; setReturnBytes copies them out, so reusing this
            // buffer is fine.
            byte[] buffer = new byte[3];
            int bytes = 0;
            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = inputStream.read(buffer);
                    Log.d(TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + new Date().toString());
                    Log.d(TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    setReturnBytes(buffer, bytes, UPDATE_RETURN_BYTE);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped");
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
         * Sends data to the remote device
         */
        public void write(byte buffer[]) throws Exception {
            try {
                outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);
                cleanUpResources();
                throw e;
            }
        }

        /*
         * Shuts down the connection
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

        /**
         * Unlike the array version, a failure is only logged: it does not clean up or throw.
         */
        public void write(byte data) {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }
    }

    /**
     * Runs on the reader thread or on a caller's thread after an I/O failure, and clears only the
     * singleton that matches isBilling.
     */
    public void cleanUpResources() {
        stopService();
        if (isBilling) {
            closeBillPrintService();
        } else {
            closeCashPrintService();
        }
    }

    /**
     * The flag is set before cancel so the reader thread's resulting exception skips cleanup; the
     * singleton stays registered, so connect can be called on it again.
     */
    public void stopService() {
        /**
         * Set this to true to ignore cleaning resources in thread strat/run
         * exception
         */
        ignoreCleanupResources = true;
        if (clientHandler != null) {
            clientHandler.cancel();
            clientHandler = null;
        }
    }

}
