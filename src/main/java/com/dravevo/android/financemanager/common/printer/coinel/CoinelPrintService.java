/*
 * Drives a Bluetooth thermal printer over an RFCOMM socket. connect opens the socket with the
 * vendor's service UUID, starts a WorkerThread that keeps reading reply bytes into a shared
 * three-byte window, then sleeps for the vendor wait time. Formatting and text methods only append
 * to the inputData queue; nothing reaches the printer until printAll writes every queued item in
 * order through the worker, pauses, and empties the queue. stopService closes the streams and
 * socket and drops the worker, so a later connect builds a fresh one; ignoreCleanupResources tells
 * the worker whether that shutdown was requested.
 */
package com.dravevo.android.financemanager.common.printer.coinel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.dravevo.android.financemanager.common.printer.PrinterCommands;
import com.dravevo.android.financemanager.common.printer.softland.PrinterVendor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoinelPrintService {

    private String TAG = CoinelPrintService.class.getName();

    /**
     * Non-null only while connected: connect does nothing when it is set, and printAll sends
     * nothing when it is null.
     */
    private WorkerThread clientHandler;

    /**
     * Type codes for setReturnBytes; any value other than INITIALIZE_RETURN_BYTE is treated as an
     * update.
     */
    private static int INITIALIZE_RETURN_BYTE = 0;
    private static int UPDATE_RETURN_BYTE = 1;

    /**
     * Position of the last byte written into returnBytes; -1 makes the next update land at index
     * 0.
     */
    private int returnBytesIndex = -1;
    private byte[] returnBytes = new byte[3];

    /**
     * Set by stopService and cleared by connect, so only a reader thread stopped on purpose skips
     * cleanUpResources.
     */
    private boolean ignoreCleanupResources = false;

    /**
     * Pending print items in call order, appended by setCommand and setTextData and replaced by an
     * empty list at the end of printAll; access to it is not synchronized.
     */
    List<InputData> inputData = new ArrayList<InputData>();

    private PrinterVendor vendor;

    private PrinterCommands printerCommands;

    /**
     * Only turns Bluetooth on if the device has an adapter and it is off; enable() is
     * asynchronous, so the adapter may still be starting when this returns.
     */
    public CoinelPrintService(PrinterVendor vendor, PrinterCommands printerCommands) {
        this.printerCommands = printerCommands;
        this.vendor = vendor;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    /**
     * Returns the live array, not a copy, so the worker's later updates show through it.
     */
    public synchronized byte[] getReturnBytes() {
        return returnBytes;
    }

    /**
     * INITIALIZE keeps the given array itself and resets the write position. UPDATE appends bytes
     * and restarts at index 0 once index 2 has been filled, so the array acts as a 3-byte window:
     * four single-byte reads fill 0, 1 and 2, then overwrite 0.
     */
    public synchronized void setReturnBytes(byte[] readMessage,
                                            int noOfBytesRead, int type) {

        if (type == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = readMessage;
            this.returnBytesIndex = -1;
        } else {
            for (int i = 0; i < noOfBytesRead; i++) {
                if (returnBytesIndex >= 2) {
                    returnBytesIndex = -1;
                }
                this.returnBytes[(++returnBytesIndex)] = readMessage[i];
            }

        }

    }

    /**
     * Returns without doing anything if a worker already exists, so a second connect does not
     * reopen the socket.
     */
    public void connect(BluetoothDevice printerDevice) throws IOException,
            Exception {

        if (clientHandler == null) {
            BluetoothSocket connectSocket = printerDevice
                    .createRfcommSocketToServiceRecord(vendor.getUUID());
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                // Discovery is cancelled before connecting because an ongoing scan slows RFCOMM
                // connects.
                boolean cancelDiscovery = mBluetoothAdapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelDiscovery + "]");
            }
            boolean isConnectSuccess = false;
            // The counter is bumped before each attempt, so attempts see 2 and then 3; the second
            // failure throws at 3, giving two tries with one 3-second pause between them.
            int connectTryCount = 1;
            while (!isConnectSuccess) {
                connectTryCount++;
                try {
                    connectSocket.connect();
                    isConnectSuccess = true;
                } catch (IOException e1) {
                    e1.printStackTrace();

                    Log.d("PrinteService", "connectTryCount==>"
                            + connectTryCount);

                    if (connectTryCount == 3) {
                        throw e1;

                    }

                    try {
                        // An interrupt during this pause is swallowed and the next attempt goes
                        // ahead.
                        Thread.sleep(3000);
                    } catch (Exception e) {

                    }
                }
            }

            // Cleared before the worker starts so an unexpected read failure on this connection
            // triggers cleanUpResources.
            ignoreCleanupResources = false;
            clientHandler = new WorkerThread(connectSocket);
            clientHandler.start();

            Log.d(TAG, "connect(BluetoothDevice device)==>connected");

            // Starts each connection with a zeroed reply window.
            byte[] buffer = new byte[3];

            setReturnBytes(buffer, buffer.length,
                    CoinelPrintService.INITIALIZE_RETURN_BYTE);
            // A fixed sleep; no reply from the printer is checked before returning.
            waitForConnectComplete();
        }

    }

    /**
     * Queues count line feeds; zero or a negative count queues nothing.
     */
    public void printLine(int count) throws Exception {

        for (int i = 0; i < count; i++) {
            printLine();
        }
    }

    public void printLine() {
        setCommand(printerCommands.getLineFeedCommand());
    }

    public void setNormalFont() {

        setCommand(printerCommands.getNormalFontSizeCommand());

    }

    public void setDoubleHeightFont() {
        setCommand(printerCommands.getDoubleHeightFontSizeCommand());
    }

    public void setDoubleWidthFont() {
        setCommand(printerCommands.getDoubleWidthFontSizeCommand());
    }

    public void setDoubleWidthHeightFont() {
        setCommand(printerCommands.getDoubleWidthHeightFontSizeCommand());
    }

    public void setRegularFontStyle() {
        setCommand(printerCommands.getRegularFontStyleCommand());
    }

    public void setBoldFontStyle() {
        setCommand(printerCommands.getBoldFontStyleCommand());
    }

    public void setKannadaFontStyle() {
        setCommand(printerCommands.getKannadaFontStyleCommand());
    }

    public void setDisableAutoSwitchOff() {
        setCommand(printerCommands.getDisableAutoSwitchOffCommand());
    }

    /**
     * The array has three slots but only two are set, so a trailing 0x00 byte is queued with the
     * reset.
     */
    public void resetPrinterSettings() {
        byte[] command = new byte[3];
        command[0] = 0x1B; // Escape Char
        command[1] = 0x40; // Reset to default
        setCommand(command);
    }

    public void setAutoSwitchOffTime(int autoSwitchOffTime,
                                     boolean isAutoSwitchOffEnabled) {
        // Layout: two prefix bytes, the time as four big-endian bytes, then a flag byte. For
        // example 300 (0x0000012C) becomes 00 00 01 2C, and enabled adds 0x1B, disabled 0x00.
        byte[] command = new byte[7];
        command[0] = 0x1B; // Escape Char
        command[1] = 0x40; // Reset to default
        command[2] = (byte) (autoSwitchOffTime >> 24);
        command[3] = (byte) (autoSwitchOffTime >> 16);
        command[4] = (byte) (autoSwitchOffTime >> 8);
        command[5] = (byte) autoSwitchOffTime;
        command[6] = (byte) (isAutoSwitchOffEnabled == true ? 0x1B : 0x00);
        setCommand(command);
    }

    public void setCenterAlignment() {
        setCommand(printerCommands.getCenterAlignCommand());
    }

    public void setLeftAlignment() {
        setCommand(printerCommands.getLeftAlignCommand());
    }

    /**
     * Stores the array reference as given; printAll writes it out unchanged.
     */
    private void setCommand(byte[] commandData) {
        InputData inputItem = new InputData();
        inputItem.isCommand = true;
        inputItem.command = commandData;
        this.inputData.add(inputItem);

    }

    /**
     * A null text is accepted here but makes printAll throw when it calls text.length().
     */
    public void setTextData(String text) {
        InputData inputItem = new InputData();
        inputItem.isCommand = false;
        inputItem.text = text;
        this.inputData.add(inputItem);
    }

    public void waitForConnectComplete() throws Exception {
        Thread.sleep(vendor.getWaitTime());
        Log.d(TAG, "waitForConnectCompleted");
    }

    /**
     * Sends the queue, then blocks the caller for timeOut milliseconds. With no worker the queued
     * items are discarded without being sent.
     */
    public void printAll(long timeOut) throws Exception {
        Log.d(TAG, "printAll()==>before print");
        // Chunks count characters, and getBytes uses the platform default charset, so one chunk of
        // non-ASCII text may encode to more than 100 bytes.
        int dataLengthToDivide = 100;
        if (clientHandler != null) {

            for (InputData inputItem : this.inputData) {
                if (inputItem.isCommand) {
                    // A failed write cleans up and rethrows, so printAll exits early and the queue
                    // is kept.
                    clientHandler.write(inputItem.command);

                } else {
                    String text = inputItem.text;

                    // Example: 250 characters give 2 full chunks (0-99, 100-199), then 250 % 100 =
                    // 50 sends 200-249; exactly 200 gives two chunks and no remainder, and an
                    // empty string sends nothing.
                    int textNoOfChunks = text.length() / dataLengthToDivide;

                    int startAt = 0;
                    int endAt = dataLengthToDivide;

                    // Text is sent in chunks of dataLengthToDivide characters
                    for (int i = 0; i < textNoOfChunks; i++) {

                        byte[] msgBuffer = text.substring(startAt, endAt)
                                .getBytes();
                        clientHandler.write(msgBuffer);
                        startAt = endAt;
                        endAt = startAt + dataLengthToDivide;
                    }

                    if (text.length() % dataLengthToDivide != 0) {
                        byte[] msgBuffer = text.substring(
                                textNoOfChunks * dataLengthToDivide).getBytes();
                        clientHandler.write(msgBuffer);
                    }


                }
            }

            try {
                Thread.sleep(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Reached only when every write succeeded; it also runs with no worker, dropping the
        // unsent items.
        inputData = new ArrayList<InputData>();

        Log.d(TAG, "printAll()==>after print");

    }

    public void printAll2() throws Exception {
        // Same as printAll with a fixed 2000 ms pause.
        printAll(2000);
    }

    /**
     * Identical to stopService, so it also sets ignoreCleanupResources.
     */
    public void cleanUpResources() {
        stopService();

    }

    public void stopService() {
        // Set before cancel closes the streams, so the worker's read failure that follows does not
        // call cleanUpResources again.
        ignoreCleanupResources = true;
        if (clientHandler != null) {
            clientHandler.cancel();
            clientHandler = null;
        }

    }

    /**
     * Owns the socket and its streams for one connection: run reads replies, write sends queued
     * data, cancel closes everything.
     */
    private class WorkerThread extends Thread {

        private BluetoothSocket bluetoothSocket;

        private InputStream inputStream;
        private OutputStream outputStream;

        public WorkerThread(BluetoothSocket socket) {
            Log.d(TAG,
                    "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");

            this.bluetoothSocket = socket;
            // If getting the streams fails the error is only logged and both fields stay null, so
            // later reads or writes fail with a NullPointerException.
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();

            } catch (IOException e) {
                Log.e(TAG, "WorkerThread==> temp sockets not created", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;

        }

        @Override
        public void run() {
            int bytesRead;
            // Three bytes matches the reply window, so one read hands at most three bytes to
            // setReturnBytes.
            byte[] buffer = new byte[3];

            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    // Read from the InputStream
                    bytesRead = inputStream.read(buffer);

                    // The logs print all three buffer slots even when fewer were read, so a slot
                    // may still hold an earlier byte; Integer.toString on a signed byte shows
                    // values above 0x7F as negative.
                    Log.d(TAG, "WorkerThread.run()==>no of bytes="
                            + bytesRead + " buffer" + buffer.toString()
                            + new Date().toString());
                    Log.d(TAG, "WorkerThread.run()==>first_byte="
                            + Integer.toString(buffer[0], 16));
                    Log.d(TAG, "WorkerThread.run()==>sec_byte="
                            + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte="
                            + Integer.toString(buffer[2], 16));

                    // Only the first bytesRead bytes are copied into the window.
                    setReturnBytes(buffer, bytesRead,
                            CoinelPrintService.UPDATE_RETURN_BYTE);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped");
                    // When stopService started the shutdown the flag is set and cleanup is
                    // skipped; otherwise the worker tears itself down.
                    if (!ignoreCleanupResources) {
                        cleanUpResources();

                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,
                            "WorkerThread.run()==>stopped because of exception"
                                    + e.getMessage());
                    if (!ignoreCleanupResources) {
                        cleanUpResources();

                    }
                    break;
                }
            }
        }

        public void write(byte[] buffer) throws Exception {
            try {
                outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);

                // Drops the worker before rethrowing, so the caller must connect again before
                // printing.
                cleanUpResources();
                throw e;
            }
        }

        /**
         * Single-byte variant: a failure is only logged, with no cleanup and no rethrow.
         */
        public void write(byte buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Each close nulls its field so a repeated cancel skips it; an IOException stops the
         * remaining closes and is only logged.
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

    /**
     * One queued item: isCommand selects whether command or text is sent.
     */
    class InputData {
        public boolean isCommand;
        public byte[] command;
        public String text;
    }
}
