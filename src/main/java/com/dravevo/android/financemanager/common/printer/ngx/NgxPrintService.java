/*
 * Prints to a Bluetooth printer in two phases. Formatting and text calls only queue items in
 * inputData; printAll later writes them in order over the socket opened by connect and then clears
 * the queue. Command bytes come from the PrinterCommands object, and the socket UUID and connect
 * wait come from the PrinterVendor, both passed to the constructor. A worker thread reads printer
 * replies into a three-byte ring and tears the connection down when a read fails, unless
 * stopService asked for the close.
 */
package com.dravevo.android.financemanager.common.printer.ngx;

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

public class NgxPrintService {

    private String TAG = NgxPrintService.class.getName();
    private static int INITIALIZE_RETURN_BYTE = 0;
    private static int UPDATE_RETURN_BYTE = 1;
    private WorkerThread clientHandler;
    /**
     * Reply ring written by the worker thread, three slots wide.
     */
    private byte[] returnBytes = new byte[3];
    /**
     * Last slot written; -1 sends the next byte to slot 0.
     */
    private int returnBytesIndex = -1;
    /**
     * Set by stopService before closing, so the worker does not clean up a second time when its
     * read fails.
     */
    private boolean ignoreCleanupResources = false;
    private PrinterCommands printerCommands;
    private PrinterVendor vendor;
    /**
     * Items queued since the last printAll, in call order; each holds either command bytes or
     * text.
     */
    List<InputData> inputData = new ArrayList<>();

    /**
     * @return byte array of return bytes which are
     * from printer
     */
    public synchronized byte[] getReturnBytes() {
        // Returns the live array, whose slots the worker may overwrite after this returns.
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
        // INITIALIZE adopts the given array and resets the position, ignoring noOfBytes.
        if (type == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = returnBytes;
            this.returnBytesIndex = -1;
        } else {
            // UPDATE writes bytes round-robin into slots 0 to 2: four bytes after a reset fill
            // slots 0, 1, 2, then slot 0 again.
            for (int i = 0; i < noOfBytes; i++) {
                if (this.returnBytesIndex >= 2) {
                    this.returnBytesIndex = -1;
                }
                this.returnBytes[++this.returnBytesIndex] = returnBytes[i];
            }
        }
    }

    /**
     * Turns Bluetooth on if it is off; no connection is made until connect.
     */
    public NgxPrintService(PrinterVendor vendor, PrinterCommands printerCommands) {
        this.printerCommands = printerCommands;
        this.vendor = vendor;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Skipped when a worker already exists, so an open connection is kept.
     */
    public void connect(BluetoothDevice device) throws IOException, Exception {
        if (clientHandler == null) {
            BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(vendor.getUUID());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                // Discovery is cancelled because an active scan slows a socket connect.
                boolean cancelled = bluetoothAdapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelled + "]");
            }
            boolean isConnected = false;
            // Raised before each try: attempt one runs at count 2 and, on failure, sleeps 3
            // seconds; attempt two runs at count 3 and, on failure, rethrows to the caller.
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
            // Cleared so that a later unexpected disconnect does trigger cleanup.
            ignoreCleanupResources = false;
            clientHandler = new WorkerThread(bluetoothSocket);
            clientHandler.start();
            Log.d(TAG, "connect(BluetoothDevice device)==>connected");

            // code to create byte array called returnBytes which
            // having a checkerByte initially to check the connection established or not
            byte[] checkerBytes = new byte[3];
            setReturnBytes(checkerBytes, checkerBytes.length, INITIALIZE_RETURN_BYTE);
            // Sleeps vendor.getWaitTime() milliseconds, which is 800 for the two-inch vendor; the
            // ring is not checked.
            waitForConnectComplete();
        }

    }

    /**
     * Queues one line feed per count; zero or a negative count queues nothing.
     */
    public void printLine(int noOfLines) {
        for (int i = 0; i < noOfLines; i++) {
            printLine();
        }
    }

    public void printLine() {
        // Queued, not sent; every formatting method here only appends to inputData.
        byte[] commandData = printerCommands.getLineFeedCommand();
        setCommand(commandData);
    }

    public void setNormalFont() {
        byte[] commandData = printerCommands.getNormalFontSizeCommand();
        setCommand(commandData);
    }

    public void setDoubleHeightFont() {
        byte[] commandData = printerCommands.getDoubleHeightFontSizeCommand();
        setCommand(commandData);
    }

    public void setDoubleWidthFont() {
        byte[] commandData = printerCommands.getDoubleWidthFontSizeCommand();
        setCommand(commandData);
    }

    public void setDoubleWidthHeightFont() {
        byte[] commandData = printerCommands.getDoubleWidthHeightFontSizeCommand();
        setCommand(commandData);
    }

    public void setRegularFontStyle() {
        byte[] commandData = printerCommands.getRegularFontStyleCommand();
        setCommand(commandData);
    }

    public void setBoldFontStyle() {
        byte[] commandData = printerCommands.getBoldFontStyleCommand();
        setCommand(commandData);
    }

    public void setKannadaFontStyle() {
        byte[] commandData = printerCommands.getKannadaFontStyleCommand();
        setCommand(commandData);
    }

    public void setDisableAutoSwitchOff() {
        byte[] commandData = printerCommands.getDisableAutoSwitchOffCommand();
        setCommand(commandData);
    }

    /**
     * Builds a seven-byte command: 0x1B 0x40, the minutes as four big-endian bytes, then 0x00 for
     * a temporary setting or 0x1B for a permanent one. Example: 30 minutes, permanent, gives 1B 40
     * 00 00 00 1E 1B.
     */
    public void setAutoSwitchOffTime(int timeInMinutes, boolean permanent) {
        byte[] commandData = new byte[7];
        commandData[0] = 0x1B;
        commandData[1] = 0x40;
        commandData[2] = (byte) (timeInMinutes >> 24);
        commandData[3] = (byte) (timeInMinutes >> 16);
        commandData[4] = (byte) (timeInMinutes >> 8);
        commandData[5] = (byte) timeInMinutes;
        commandData[6] = (byte) (!permanent ? 0x00 : 0x1B);
        setCommand(commandData);
    }

    public void setCenterAlignment() {
        byte[] commandData = printerCommands.getCenterAlignCommand();
        setCommand(commandData);
    }

    public void setLeftAlignment() {
        byte[] commandData = printerCommands.getLeftAlignCommand();
        setCommand(commandData);
    }

    /**
     *
     * @param data byte array of command
     */
    private void setCommand(byte[] data) {
        // Keeps the array reference as given, so changing that array before printAll changes what
        // is sent.
        InputData inputItem = new InputData();
        inputItem.isCommand = true;
        inputItem.command = data;
        inputData.add(inputItem);
    }

    /**
     * Text is queued as given with no line feed added; printAll counts each text item as one line
     * when pacing.
     */
    public void setTextData(String data) {
        InputData inputItem = new InputData();
        inputItem.isCommand = false;
        inputItem.text = data;
        inputData.add(inputItem);
    }

    public void waitForConnectComplete() throws Exception {
        // Fixed pause from the vendor after starting the worker.
        Thread.sleep(vendor.getWaitTime());
        Log.d(TAG, "waitForConnectCompleted");
    }

    /**
     * With no connection nothing is written, but the queue is still cleared at the end, so the
     * queued items are lost.
     */
    public void printAll(long sleepTime) throws Exception {
        if (clientHandler != null) {
            int lineCount = 0;
            for (int i = 0; i < inputData.size(); i++) {
                InputData inputItem = inputData.get(i);
                if (inputItem.isCommand) {
                    // Command items go out unchanged and do not count toward the 13-line pause.
                    clientHandler.write(inputItem.command);
                } else {
                    lineCount++;
                    String text = inputItem.text;
                    // text is sent in chunks of 100 characters
                    int splitSize = 100;
                    // Splitting is by character count: a 250-character text gives loopCount 2,
                    // sending characters 0-99 and 100-199 here and 200-249 below. An empty text
                    // sends nothing.
                    int loopCount = text.length() / splitSize;
                    for (int j = 0; j < loopCount; j++) {
                        String chunk = text.substring((splitSize * j), (splitSize * (j + 1)));
                        // Encoded with the platform default charset, so a chunk can exceed 100
                        // bytes when characters take several bytes.
                        byte[] chunkBytes = chunk.getBytes();
                        clientHandler.write(chunkBytes);
                    }

                    // Sends the tail only when the length is not a multiple of 100; at exactly 200
                    // characters the loop already sent both chunks.
                    if (text.length() % splitSize != 0) {
                        String chunk = text.substring((splitSize * loopCount));
                        byte[] chunkBytes = chunk.getBytes();
                        clientHandler.write(chunkBytes);
                    }
                    // pause after every 13 text lines so the printer can keep up
                    if ((lineCount % 13) == 0) {
                        try {
                            Log.d("PRINT_ALL", "Waiting... :: " + i + " :: lineCount: " + lineCount);
                            // Runs after text items 13, 26, 39 and so on; an interrupt is printed
                            // and printing continues.
                            Thread.sleep(1000);
                        } catch (InterruptedException x) {
                            x.printStackTrace();
                        }
                    }
                }
            }
            try {
                // Final wait for the printer to finish the last bytes sent.
                Thread.sleep(sleepTime);
            } catch (InterruptedException x) {
                x.printStackTrace();
            }
        }

        // Cleared whether or not anything was sent.
        inputData = new ArrayList<>();
    }

    public void printAll2() throws Exception {
        printAll(2000);
    }

    /**
     * There is no shared instance here, so cleanup only closes the connection.
     */
    public void cleanUpResources() {
        stopService();
    }

    /**
     * One queued item: when isCommand is true only command is used, otherwise only text.
     */
    class InputData {
        public boolean isCommand;
        public byte[] command;
        public String text;
    }

    /**
     * Owns the socket: run reads replies on its own thread, while printAll writes from the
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
            // At most three bytes per read, matching the ring size.
            byte[] buffer = new byte[3];
            int bytes;

            while (true) {
                try {
                    bytes = inputStream.read(buffer);
                    Log.d(TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + new Date().toString());
                    // Bytes are signed, so 0xFA is logged as -6.
                    Log.d(TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    // Only the count actually read is copied into the ring.
                    setReturnBytes(buffer, bytes, UPDATE_RETURN_BYTE);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped");
                    // The flag is set only when stopService closed the socket; otherwise this
                    // failure closes the connection itself.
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
         * Rethrowing makes a failed write propagate out of printAll, which then stops sending the
         * remaining items and skips clearing the queue.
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
            // Each stream and the socket is nulled after closing, so repeated calls do nothing.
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
     * The flag is set before closing so the worker's failing read skips cleanup; clientHandler is
     * then nulled so connect can open a new link.
     */
    public void stopService() {
        ignoreCleanupResources = true;
        if (clientHandler != null) {
            clientHandler.cancel();
            clientHandler = null;
        }
    }

}
