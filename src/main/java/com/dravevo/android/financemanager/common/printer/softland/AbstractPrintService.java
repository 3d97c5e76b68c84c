/*
 * Opens an RFCOMM Bluetooth connection to a printer described by a PrinterVendor and runs a
 * background WorkerThread that reads the printer's replies into a three-byte response buffer. The
 * constructor gets the default adapter and asks for Bluetooth to be turned on. connect must then
 * be called to create the socket, retry it, start the reader and reset the buffer. The reader
 * thread and callers share returnBytes through the synchronized getter and setter. stopService
 * closes the streams and socket and sets a flag so that the reader's failure path does not run
 * cleanup a second time.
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

public class AbstractPrintService {
    private String TAG= AbstractPrintService.class.getName() ;
    private BluetoothAdapter bluetoothAdapter;
    private byte[]           data;
    private int              dataIndex        = -1;
    private WorkerThread     clientHandler;
    /**
     * Last reply bytes from the printer; positions 0 to 2 are filled in turn and writing wraps
     * back to 0 after position 2.
     */
    private byte[]           returnBytes = new byte[3];
    /**
     * Index of the last reply byte written, or -1 when empty, so the next byte goes to the
     * pre-incremented index.
     */
    private int              returnBytesIndex = -1;
    private PrinterVendor vendor;
    /**
     * operationType values for setReturnBytes: 0 installs the given array as the buffer and resets
     * the index, and 1 appends incoming bytes circularly.
     */
    private static int UPDATE_RETURN_BYTE     = 1;
    private static int INITIALIZE_RETURN_BYTE = 0;
    /**
     * Set by stopService so that the worker thread's read failure, caused by the deliberate close,
     * does not call cleanUpResources again; connect clears it for the next worker.
     */
    private boolean ignoreCleanupResources=false;

    public AbstractPrintService(PrinterVendor vendor) {

        this.vendor = vendor;
        this.data = new byte[vendor.getMaxMsgLength()];
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        if (!this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.enable();
        }
    }

    public synchronized byte[] getReturnBytes() {
        return this.returnBytes;
    }

    /**
     * With INITIALIZE_RETURN_BYTE the passed array itself becomes the buffer; otherwise length
     * bytes are copied in circularly. For example, with the index at 1 and two bytes arriving, the
     * first goes to position 2, the index wraps to -1, and the second goes to position 0.
     * Synchronization keeps the reader thread and pollers from seeing a half-updated index.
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
        // A second call while a worker exists does nothing, so reconnecting requires stopService
        // first.
        if (this.clientHandler == null) {
            // The adapter is fetched again here because stopService sets the field to null.
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(vendor.getUUID());
            // Discovery is cancelled before connecting because an active Bluetooth scan slows
            // connection attempts on Android.
            boolean cancelFlag = this.bluetoothAdapter.cancelDiscovery();
            Log.d("CANCEL DISCOVERY", "TEST [" + cancelFlag + "]");
            // The counter starts at 1 and is incremented before each try, so the first attempt
            // sees 2 and the second sees 3. A failure at 3 rethrows, which gives two attempts in
            // all with one 3-second pause between them.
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
                        // An interrupt during the pause is ignored and the next attempt proceeds.
                        Thread.sleep(3000L);
                    } catch (Exception e1) {
                    }
                }
            }

            // Cleared so that a read failure on the new connection triggers cleanup again.
            this.ignoreCleanupResources=false;
            this.clientHandler = new WorkerThread(socket);
            this.clientHandler.start();
            Log.d(TAG, "connect(BluetoothDevice device)==>connected");
            // Installs a fresh zero-filled three-byte buffer, discarding any reply left from an
            // earlier connection.
            this.setReturnBytes(new byte[3], 3, INITIALIZE_RETURN_BYTE);
            this.waitForConnectComplete();
        }

    }

    /**
     * Only sleeps for the vendor's wait time in milliseconds, for example 800 for both Softland
     * vendors; it does not check any printer reply.
     */
    public void waitForConnectComplete() throws Exception {
        Thread.sleep(this.vendor.getWaitTime());
        Log.d(TAG, "waitForConnectCompleted");
    }

    public void cleanUpResources(){
        this.stopService();
    }

    public  void stopService(){
        // The flag is set before cancel because closing the input stream makes the reader's
        // blocking read throw, and its catch would otherwise call back into cleanup.
        this.ignoreCleanupResources=true;
        if (this.clientHandler != null) {
            this.clientHandler.cancel();
            this.clientHandler = null;
        }
        if(this.bluetoothAdapter!=null){
            this.bluetoothAdapter=null;
        }
    }


    /**
     * Owns the connected socket and its streams; run keeps reading reply bytes until the stream
     * fails, and write sends data to the printer.
     */
    private class WorkerThread extends Thread {
        private BluetoothSocket bluetoothSocket;
        private InputStream     inputStream;
        private OutputStream    outputStream;

        public WorkerThread(BluetoothSocket socket) {
            Log.d(AbstractPrintService.this.TAG, "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            this.bluetoothSocket = socket;
            InputStream temp_in = null;
            OutputStream temp_out = null;

            // If either stream cannot be obtained, the fields stay null; a later read then throws,
            // and run ends through its general catch, which cleans up.
            try {
                temp_in = socket.getInputStream();
                temp_out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(AbstractPrintService.this.TAG, "WorkerThread==> temp sockets not created", e);
            }

            this.inputStream = temp_in;
            this.outputStream = temp_out;
        }

        public void run() {
            // The buffer is reused for every read, and a read may fill fewer than three entries,
            // so the byte logs can show stale values.
            byte[] buffer = new byte[3];

            try {
                int bytes;
                while(true) {
                    bytes = this.inputStream.read(buffer);
                    Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + (new Date()).toString());
                    Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16));
                    Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    // Only the first bytes entries count, so stale entries from an earlier read
                    // are not copied into the shared buffer.
                    AbstractPrintService.this.setReturnBytes(buffer, bytes, AbstractPrintService.UPDATE_RETURN_BYTE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>stopped");
                if(!AbstractPrintService.this.ignoreCleanupResources){
                    AbstractPrintService.this.cleanUpResources();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(AbstractPrintService.this.TAG, "WorkerThread.run()==>stopped because of exception" + e.getMessage());
                if(!AbstractPrintService.this.ignoreCleanupResources){
                    AbstractPrintService.this.cleanUpResources();
                }

            }

        }

        /**
         * Logs and rethrows, so the caller sees a failed array write.
         */
        public void write(byte[] buffer) throws Exception {
            try {
                this.outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(AbstractPrintService.this.TAG, "Exception during write", e);
                throw e;
            }
        }

        /**
         * Unlike the array overload, an IOException here is only logged and the caller is not
         * told.
         */
        public void write(byte data) {
            try {
                this.outputStream.write(data);
            } catch (IOException e) {
                Log.e(AbstractPrintService.this.TAG, "Exception during write", e);
            }

        }

        /**
         * Closing the input stream ends the blocking read in run. Each field is set to null after
         * closing, so calling cancel again skips what is already closed.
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
                Log.e(AbstractPrintService.this.TAG, "close() of connect socket failed", e);
            }

        }
    }
}
