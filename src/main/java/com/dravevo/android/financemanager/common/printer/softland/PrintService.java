/*
 * Builds a print job as bytes in a buffer and sends it over an RFCOMM Bluetooth connection to a
 * printer described by a PrinterVendor. Callers connect first, then queue lines with print,
 * printLine or printMultiLine, each framed by a command code before and a paper-feed code after.
 * They then call printAll to write the whole buffer and reset it. A WorkerThread reads printer
 * replies into a three-byte buffer shared through synchronized accessors, and
 * setMicroFeedAdjustment polls that buffer for its acknowledgement. stopService closes the socket
 * and records the shutdown so the reader does not repeat cleanup.
 */
package com.dravevo.android.financemanager.common.printer.softland;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class PrintService {
    private String TAG= PrintService.class.getName() ;
    /**
     * Pending job bytes, sized from the vendor's maximum message length. dataIndex is the last
     * filled position, -1 when empty, and each write pre-increments it.
     */
    private byte[]           data;
    private int              dataIndex        = -1;
    private WorkerThread     clientHandler;
    /**
     * Holds the printer's latest reply; it is filled circularly and replaced wholesale on reset.
     */
    private byte[]           returnBytes = new byte[3];
    private int              returnBytesIndex = -1;
    private PrinterVendor vendor;
    private static int UPDATE_RETURN_BYTE     = 1;
    private static int INITIALIZE_RETURN_BYTE = 0;
    /**
     * Tells the reader thread that the shutdown was requested, so its read failure must not call
     * cleanUpResources again.
     */
    private boolean ignoreCleanupResources=false;



    /**
     * Unlike the connect in AbstractPrintService, this only asks to enable Bluetooth when a
     * default adapter exists, and it does not keep the adapter.
     */
    public PrintService(PrinterVendor vendor) {
        this.vendor = vendor;
        this.data = new byte[vendor.getMaxMsgLength()];
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

    }

    public synchronized byte[] getReturnBytes() {
        return this.returnBytes;
    }

    /**
     * In update mode, length bytes are copied circularly. With the index at 2 and one byte
     * arriving, the index wraps to -1 and the byte lands at position 0.
     */
    public synchronized void setReturnBytes(byte[] returnBytes, int length, int operationType) {
        if (operationType == INITIALIZE_RETURN_BYTE) {
            this.returnBytes = returnBytes;
            this.returnBytesIndex = -1;
        } else {
            int i;
            // The response buffer holds three bytes; start over once it is full
            for (i = 0; i < length; ++i) {
                if (this.returnBytesIndex >= 2) {
                    this.returnBytesIndex = -1;
                }
                this.returnBytes[++this.returnBytesIndex] = returnBytes[i];
            }
        }

    }

    public void connect(BluetoothDevice bluetoothDevice) throws IOException, Exception {
        // Does nothing while a worker exists, so stopService must run before reconnecting.
        if (this.clientHandler == null) {
            BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(vendor.getUUID());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }

                // Discovery is cancelled first because an active scan slows connection attempts on
                // Android.
                boolean cancelFlag = bluetoothAdapter.cancelDiscovery();
                Log.d("CANCEL DISCOVERY", "TEST [" + cancelFlag + "]");

            }
            // Incremented before each try, so attempts see 2 and then 3. A failure at 3 rethrows,
            // giving two attempts with a 3-second pause between them.
            int connectTryCount = 1;
            boolean isConnected = false;

            while(!isConnected) {
                ++connectTryCount;

                try {
                    socket.connect();
                    isConnected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("PrinteService", "connectTryCount==>" + connectTryCount);
                    if (connectTryCount == 3) {
                        throw e;
                    }

                    isConnected = false;

                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e1) {
                    }
                }
            }

            // Re-armed so that a read failure on this new connection triggers cleanup.
            this.ignoreCleanupResources=false;
            this.clientHandler = new WorkerThread(socket);
            this.clientHandler.start();
            Log.d(TAG, "connect(BluetoothDevice device)==>connected");
            // Starts the reply buffer as three zero bytes, dropping bytes from any previous
            // connection.
            this.setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
            this.waitForConnectComplete();
        }

    }

    /**
     * Resets the reply buffer first so that an old acknowledgement cannot end the wait. It then
     * sends 11 followed by the adjustment narrowed to its low 8 bits, so 300 becomes 44. When not
     * connected, nothing is sent, and the wait throws at once because clientHandler is null.
     */
    public void setMicroFeedAdjustment(int adjustment) throws Exception {
        this.setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
        byte[] ENA_TENTH_LINE_FEED = new byte[]{11, (byte)adjustment};
        if (this.clientHandler != null) {
            this.clientHandler.write(ENA_TENTH_LINE_FEED);
        }
        this.waitMicroFeedAdjustmentComplete();
        Log.d(TAG, "setMicroFeedAdjustment==>set");
    }

    // Busy-waits until the printer acknowledges the feed adjustment with 0x0B 0x06 0x06
    public void waitMicroFeedAdjustmentComplete() throws Exception {
        byte[] currentBytes =  this.getReturnBytes();

        while(currentBytes[0] != 11 || currentBytes[1] != 6 || currentBytes[2] != 6) {
            // clientHandler becomes null when the reader's failure runs cleanUpResources, so a
            // lost connection ends this loop with an exception.
            if (this.clientHandler == null) {
                throw new Exception("Unexpected error; may be beacause of printer is turned off !");
            }

            Log.d(TAG, "waitMicroFeedAdjustmentComplete....");

            // The array is fetched again on every pass because a reset replaces the array
            // reference, while the reader writes into it in place.
            currentBytes = this.getReturnBytes();
        }

        Log.d(TAG, "waitMicroFeedAdjustmentCompleted");
    }

    /**
     * Each repeat queues one space between a command byte and a paper-feed byte, so repeatLine 3
     * adds 9 bytes; zero or a negative count adds nothing.
     */
    public void printLine(PrinterCommandType commandType,int repeatLine) throws Exception {
        for(int i=0;i<repeatLine;i++){
            this.print(commandType," ",false);
        }
    }

    /**
     * Appends the command code narrowed to one byte. Past the buffer's end, this throws
     * ArrayIndexOutOfBoundsException.
     */
    private void addCommand(PrinterCommandType printerCommandType) {
        this.data[++this.dataIndex] = (byte) printerCommandType.getCommand();
    }


    private static String replaceNewLineTabWithSpace(final String text) {
        return text.replaceAll("\r\n"," ").replaceAll("\n", " ").replaceAll("\r", " ").replaceAll("\t", " ").trim();
    }

    /**
     * Splits the text into chunks of exactly the line width and prints the remainder last; for
     * example, 50 characters on a 23-character line print as 23, 23 and 4. Empty text prints as
     * one space through print.
     */
    public void printMultiLine(PrinterCommandType commandType,String text) throws Exception {

        while (text.length()>this.vendor.getNoOfCharsInLine()){
           this.print(commandType,text.substring(0,this.vendor.getNoOfCharsInLine()),false);
            text=text.substring(this.vendor.getNoOfCharsInLine());
        }
       this.print(commandType,text,false);
    }


    public void print(PrinterCommandType commandType, String text, boolean isTrimExtra) throws Exception {
        // Null or empty text becomes a single space, so every call still queues a line.
        if (text == null) {
            text = " ";
        }

        if (text.length() == 0) {
            text = " ";
        }

        // With isTrimExtra, overlong text is cut to the width minus one, so 30 characters on a
        // 23-character line keep 22. Without it, overlong text throws before anything is queued,
        // and the buffer is left unchanged.
        if (isTrimExtra && text.length() > this.vendor.getNoOfCharsInLine()) {
            text = text.substring(0, this.vendor.getNoOfCharsInLine() - 1);
        }

        if (text.length() > this.vendor.getNoOfCharsInLine()) {
            throw new Exception("Exceeding max length of " + this.vendor.getNoOfCharsInLine() + " chars for data; print cancelled");
        }

        this.addCommand(commandType);
        // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
        // characters take several bytes even though the length check counts characters.
        byte[] msgBytes = text.getBytes();

        for(int i = 0; i < msgBytes.length; ++i) {
            this.data[++this.dataIndex] = msgBytes[i];
        }

        // Every queued line ends with a paper-feed command byte.
        this.addCommand(PrinterCommandType.PAPER_FEED);
    }

    /**
     * A fixed sleep of the vendor's wait time; printer replies are not checked.
     */
    public void waitForPrintComplete() throws Exception {
        Thread.sleep(this.vendor.getWaitTime());
        Log.d(TAG, "waitForPrintCompleted");
    }

    public void waitForConnectComplete() throws Exception {
        Thread.sleep(this.vendor.getWaitTime());
        Log.d(TAG, "waitForConnectCompleted");
    }

    public void printAll(long waitTime) throws Exception {
        Log.d(TAG, "printAll()==>before print");
        if (this.dataIndex > this.vendor.getMaxMsgLength()) {
            throw new Exception("Exceeding Maximum size of data can be printed is " + this.vendor.getMaxMsgLength() + " actual size of data is " + this.dataIndex);
        }
        // dataIndex is the index of the last written byte
        byte [] printBytes = new byte[this.dataIndex + 1];

        // Copies positions 0 through dataIndex; with nothing queued, dataIndex is -1 and an empty
        // array is sent.
        for(int i=0;i<printBytes.length;i++){
            printBytes[i] = data[i];
        }
        // When not connected, the bytes are not sent and no error is raised, and the buffer is
        // still reset below.
        if (this.clientHandler != null) {
            this.clientHandler.write(printBytes);

            try {
                // Pauses for waitTime milliseconds after the write before returning; an interrupt
                // is only logged.
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The reset runs only after a successful write; if write throws, the queued bytes remain
        // in the buffer.
        this.dataIndex = -1;
        this.data = new byte[this.vendor.getMaxMsgLength()];
        Log.d(TAG, "printAll()==>after print");
    }

    /**
     * printAll with a fixed pause of 2000 milliseconds.
     */
    public void printAll2() throws Exception {
      this.printAll(2000);
    }

    public  void cleanUpResources(){
        this.stopService();
    }

    public void stopService(){
        // The flag is set before cancel because closing the streams makes the reader's read throw,
        // and its catch checks this flag before cleaning up.
        this.ignoreCleanupResources=true;
        if (this.clientHandler != null) {
            this.clientHandler.cancel();
            this.clientHandler = null;
        }
    }


    /**
     * Owns the socket and its streams. run keeps reading reply bytes into the shared buffer until
     * the stream fails, then cleans up unless stopService caused the failure.
     */
    private class WorkerThread extends Thread {
        private BluetoothSocket bluetoothSocket;
        private InputStream     inputStream;
        private OutputStream    outputStream;

        public WorkerThread(BluetoothSocket socket) {
            Log.d(PrintService.this.TAG, "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            this.bluetoothSocket = socket;
            // A failure to get either stream leaves that field null; the next read then throws,
            // and run ends through its general catch.
            InputStream temp_in = null;
            OutputStream temp_out = null;

            try {
                temp_in = socket.getInputStream();
                temp_out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(PrintService.this.TAG, "WorkerThread==> temp sockets not created", e);
            }

            this.inputStream = temp_in;
            this.outputStream = temp_out;
        }

        public void run() {
            // The three-entry buffer is reused for every read, so entries beyond the count
            // returned can be stale in the byte logs.
            byte[] buffer = new byte[3];

            try {
                int bytes;
                while(true) {
                    bytes = this.inputStream.read(buffer);
                    Log.d(PrintService.this.TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + (new Date()).toString());
                    Log.d(PrintService.this.TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(PrintService.this.TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(PrintService.this.TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    // Only the count returned by read is copied, so stale entries are not copied
                    // into the reply buffer.
                    PrintService.this.setReturnBytes(buffer, bytes, PrintService.UPDATE_RETURN_BYTE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(PrintService.this.TAG, "WorkerThread.run()==>stopped");
                if(!PrintService.this.ignoreCleanupResources){
                    PrintService.this.cleanUpResources();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(PrintService.this.TAG, "WorkerThread.run()==>stopped because of exception" + e.getMessage());
                if(!PrintService.this.ignoreCleanupResources){
                    PrintService.this.cleanUpResources();
                }

            }

        }

        /**
         * Logs and rethrows, so printAll and setMicroFeedAdjustment see a failed write.
         */
        public void write(byte[] buffer) throws Exception {
            try {
                this.outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(PrintService.this.TAG, "Exception during write", e);
                throw e;
            }
        }

        /**
         * Only logs an IOException and does not rethrow it, unlike the array overload.
         */
        public void write(byte data) {
            try {
                this.outputStream.write(data);
            } catch (IOException e) {
                Log.e(PrintService.this.TAG, "Exception during write", e);
            }

        }

        /**
         * Closing the input stream unblocks run's read. The fields are set to null so that calling
         * cancel again skips resources already closed.
         */
        public void cancel() {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }

                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }

                if (this.bluetoothSocket != null) {
                    this.bluetoothSocket.close();
                    this.bluetoothSocket = null;
                }
            } catch (IOException e) {
                Log.e(PrintService.this.TAG, "close() of connect socket failed", e);
            }

        }
    }
}
