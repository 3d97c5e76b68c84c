/*
 * Queues text and single-byte printer commands for a Bluetooth serial printer and sends them over
 * an RFCOMM socket. Two lazily created instances, one for bills and one for cash, each hold at
 * most one connection: connect() starts a WorkerThread, the print methods append to the data
 * buffer, and printAll writes that buffer and empties it. The worker stores reply bytes in a
 * shared three-byte buffer that setMicroFeedAdjustment waits on, and on a link failure it drops
 * the instance. The WithDriver methods only build strings.
 */
package com.dravevo.android.financemanager.common.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class PrintService {

	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Longest message print() accepts; longer ones are either cut to 30 characters or split by
	 * printMultiLine into 30-character pieces.
	 */
	public static final int NO_OF_CHARS_IN_LINE  = 31;
    private String TAG = PrintService.class.getName();
    private WorkerThread clientHandler;
    private static int MAX_PRINT_LIMIT = 8191;
    private byte[] data = new byte[MAX_PRINT_LIMIT];
    /**
     * Index of the last queued byte in data, -1 when empty, so the queued length is dataIndex + 1.
     */
    private int dataIndex = -1;
    /**
     * Last reply bytes from the printer, written in wrap-around order by the worker through
     * setReturnBytes.
     */
    private byte[] returnBytes = new byte[3];
    private int returnBytesIndex = -1;
    /**
     * Set by stopService so the worker, whose read fails once its streams are closed, does not run
     * cleanUpResources again; connect() clears it for the new link.
     */
    private boolean ignoreCleanupResources = false;
    private boolean  isBilling;
    
    /**
     * Modes for setReturnBytes: replace the buffer, or append reply bytes to it.
     */
    private static int INITIALIZE_RETURN_BYTE = 0;
    private static int UPDATE_RETURN_BYTE = 1;
    private static  PrintService billPrintService;
    private static  PrintService cashPrintService;
    private static final long WAIT_800 = 800;
    private static final int MAX_MSG_LENGTH = 8191;
    
    private PrintService(final boolean isBilling) {
		this.isBilling = isBilling;
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (  bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}     
    
  	public synchronized  byte[] getReturnBytes() {
  		return returnBytes;
  	}

  	/**
  	 * Synchronized because the worker writes while callers read. Replace mode stores the given
  	 * array itself and restarts the index; append mode copies noOfBytes bytes, wrapping to slot 0
  	 * after slot 2: with the index at 1, bytes a, b, c go to slots 2, 0 and 1. A count of 0 or -1
  	 * copies nothing.
  	 */
  	public synchronized void setReturnBytes(final byte[] bytes,final int noOfBytes,final int type) {
  		if ( type == INITIALIZE_RETURN_BYTE){
  			returnBytes = bytes;
  			returnBytesIndex = -1;
  		} else {
  			for ( int i = 0; i < noOfBytes; i++){
  				if ( returnBytesIndex >= 2){
  					returnBytesIndex = -1;
  				} 
  				returnBytes[++returnBytesIndex] = bytes[i];
  			}
		}
  	}
  	
  	
  	/**
  	 * Returns the same instance until closeBillPrintService or cleanUpResources clears the field.
  	 */
  	public  static PrintService getBillPrintService(){
  		if ( billPrintService == null ){
  			billPrintService = new PrintService(true);
  		}
  		return billPrintService;
  	}
  	
  	/**
  	 * Only drops the reference; the connection stays open unless stopService was called.
  	 */
  	public static void closeBillPrintService(){
  		if ( billPrintService != null ){
  			billPrintService = null;
  		}
  	}
  	
  	public  static PrintService getCashPrintService(){
  		if ( cashPrintService == null ){
  			cashPrintService = new PrintService(false);
  		}
  		return cashPrintService;
  	}
  	
  	public static void closeCashPrintService(){
  		if ( cashPrintService != null ){
  			cashPrintService = null;
  		}
  	}
  	
	/**
	 * Does nothing when a worker already exists, so repeated calls keep the first connection.
	 */
	public void connect(final BluetoothDevice device) throws IOException,Exception  {
		if ( clientHandler ==  null ){
			final BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if (  bluetoothAdapter != null ) {
				if ( !bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				}
				boolean cancelled = bluetoothAdapter.cancelDiscovery();
				Log.d("CANCEL DISCOVERY", "TEST ["+ cancelled+"]");
			}
			
			boolean isConnected = false;
			int connectTryCount = 1;
			while ( !isConnected ){
				// connectTryCount is 2 on the first attempt and 3 on the second, so a second
				// failure rethrows: two attempts, three seconds apart.
				connectTryCount++;
				try {
					bluetoothSocket.connect();
					isConnected = true;
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("PrinteService", "connectTryCount==>" + connectTryCount);
					if ( connectTryCount == 3){
						throw e;
					} else {
						isConnected = false;
						try{
							Thread.sleep(3000);
						} catch (Exception x){}
					}
					
				}
			}
			ignoreCleanupResources = false;
			clientHandler = new WorkerThread(bluetoothSocket);
	        clientHandler.start();
	        Log.d(TAG, "connect(BluetoothDevice device)==>connected");
	        // Clears the reply buffer before a fixed 800 ms pause; no reply from the printer is
	        // awaited.
	        setReturnBytes(new byte[3],3,INITIALIZE_RETURN_BYTE);
	        waitForConnectComplete();
		}
    }
  	

  	/**
  	 * The reply buffer is cleared before sending so an earlier reply cannot satisfy the wait. The
  	 * count is cast to a byte, so only its low 8 bits go out (300 is sent as 44).
  	 */
  	public void setMicroFeedAdjustment(final int noOfFeeds) throws Exception {
  		setReturnBytes(new byte[3],3,INITIALIZE_RETURN_BYTE);
		byte[] buffer = new byte[]{(byte)0x0B,(byte)noOfFeeds};
        if ( clientHandler != null ){
        	clientHandler.write(buffer);
        }
        waitMicroFeedAdjustmentComplete();
        Log.d(TAG, "setMicroFeedAdjustment==>set");
	}
	

	// Spins until the printer acknowledges the micro feed command (0x0B 0x06 0x06)
	public void waitMicroFeedAdjustmentComplete() throws Exception{
		byte[] returnBytes  = getReturnBytes();
        // Busy-polls without sleeping; besides the expected reply, the only exit is clientHandler
        // turning null, which stopService does, including when the worker's read fails.
        while ( returnBytes[0] != 0x0B || returnBytes[1] != 0x06 || returnBytes[2] != 0x06 ){
        	if ( clientHandler ==  null ){
        		throw new Exception("Unexpected error; may be beacause of printer is turned off !");
        	}
        	Log.d(TAG, "waitMicroFeedAdjustmentComplete....");
        	returnBytes  = getReturnBytes();
    	}
        Log.d(TAG, "waitMicroFeedAdjustmentCompleted");
	}
	
	/**
	 * Each blank line is the command byte, one space and a paper feed byte.
	 */
	public void printLine(final PrinterCommandType command , final int count) throws Exception {
		for(int i = 0; i < count; i++){
			print(command," ", false);
		}
	}
	
	private void addCommand(final PrinterCommandType command) {
		// Queuing beyond the 8191-byte array throws ArrayIndexOutOfBoundsException.
		data[++dataIndex] = (byte)command.getCommand();
	}
	
	private static String replaceNewLineTabWithSpace(final String str){
		return str.replaceAll("\r\n", " ").replaceAll("\n"," ").replaceAll("\r", " ").replaceAll("\t", " ").trim();
	}
	
	
	/**
	 * Text over 31 characters goes out in 30-character lines with the rest on a final line: 70
	 * characters print as 30, 30 and 10, while exactly 31 print as one line.
	 */
	public void printMultiLine(final PrinterCommandType command , String msg) throws Exception{
		while(true){
			if ( msg.length() > NO_OF_CHARS_IN_LINE ){
				final int charsPrintOnEachLine = 30;
				print(command, msg.substring(0, charsPrintOnEachLine),false);
				msg = msg.substring(charsPrintOnEachLine);
			} else {
				break;
			}
		}
		print(command, msg,false);
	}
	
	public void print(final PrinterCommandType command, String msg, final boolean isTrimExtra) throws Exception {
		if ( msg == null ){
			msg = " ";
		}
		// Null or empty text becomes one space so a line still feeds.
		if ( msg.length() == 0){
			msg = " ";
		}
		
		if ( isTrimExtra && msg.length() > NO_OF_CHARS_IN_LINE ){
			msg = msg.substring(0,30);
		}
		
	    if ( msg.length() > NO_OF_CHARS_IN_LINE ){
	    	throw new Exception("Exceeding max length of 31 chars for data; print cancelled (msg: " + msg+")");
	    }
		addCommand(command);
		// The 31 limit counts characters, but getBytes uses the platform default charset, so
		// non-ASCII text can queue more bytes than characters.
		byte[] msgBytes = msg.getBytes();  
	    for ( int i = 0; i < msgBytes.length;i++){
	    	data[++dataIndex] =msgBytes[i];
        }
	    addCommand(PrinterCommandType.PAPER_FEED);
		   
	}
	
	public void waitForConnectComplete() throws Exception{
		Thread.sleep(WAIT_800);
        Log.d(TAG, "waitForConnectCompleted");
	}
	
	public void waitForPrintComplete() throws Exception {
		Thread.sleep(WAIT_800);
        Log.d(TAG, "waitForPrintCompleted");
	}
	
	 
	/**
	 * Copies the queued bytes into an exact-length array, writes them in one call and sleeps
	 * waitingTime so the printer can finish. The buffer is reset even with no connection, dropping
	 * queued data; an empty queue writes a zero-length array.
	 */
	public void printAll(final long waitingTime) throws Exception {
		Log.d(TAG,"printAll()==>before print");
		if ( dataIndex > MAX_MSG_LENGTH){
			throw new Exception("Exceeding Maximum size of data can be printed is 8191 actual size of data is " + dataIndex);
		}
		final byte[] printBytes = new byte[dataIndex + 1];
		for ( int i = 0; i < printBytes.length; i++){
			printBytes[i] = data[i];
		}
        if ( clientHandler != null ){
        	clientHandler.write(printBytes);
        	
        	try {
				Thread.sleep(waitingTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        dataIndex = -1;
        data = new byte[MAX_PRINT_LIMIT];
        Log.d(TAG,"printAll()==>after print");
 	 }
	
	public void printAll2() throws Exception {
		printAll(2000);
	}
	
	
	/**
	 * Closes the connection and clears this instance's singleton field, so the next getter call
	 * builds a fresh PrintService.
	 */
	public void cleanUpResources(){
		stopService();
		if ( isBilling ){
			closeBillPrintService();
		} else {
			closeCashPrintService();
		}
	}
	
	public void stopService(){
		ignoreCleanupResources = true;
		if ( clientHandler != null ){
			clientHandler.cancel();
	        clientHandler = null;
        }
	}
	
	/**
	 * Builds text markup instead of bytes: printWithDriver(NORMAL_FONT, "Total") gives
	 * "<0x09>Total<0x0D>", and this method repeats that with a space as the text.
	 */
	public String printLineWithDriver(final PrinterCommandType command , final int count) {
		final StringBuffer sb = new StringBuffer();
		for(int i = 0; i < count; i++){
			sb.append(printWithDriver(command," "));
		}
		return sb.toString();
	}
	
	public String printWithDriver(PrinterCommandType command, final String msg) {
		final StringBuffer sb = new StringBuffer();
		sb.append(addCommandWithDriver(command));
		sb.append(msg);
		sb.append(addCommandWithDriver(PrinterCommandType.PAPER_FEED));
        return sb.toString();
	}
	
	/**
	 * Commands not listed here yield "<>".
	 */
	private String addCommandWithDriver(final PrinterCommandType command) {
		String commandStr = "<";
		if ( command == PrinterCommandType.NORMAL_FONT){
			commandStr += "0x09";
		} else if ( command == PrinterCommandType.DOUBLE_HEIGHT_FONT){
			commandStr += "0x10";
		} else if ( command == PrinterCommandType.DOUBLE_WIDTH_FONT){
			commandStr += "0x11";
		} else if ( command == PrinterCommandType.DOUBLE_FONT){
			commandStr += "0x12";
		} else if ( command == PrinterCommandType.PAPER_FEED){
			commandStr += "0x0D";
		} else if ( command == PrinterCommandType.NEW_LINE){
			commandStr += "0x0A";
		} else if ( command == PrinterCommandType.GRAPHICS){
			commandStr += "0x80";
		}
        commandStr += ">";
		return commandStr;
	}
	
	
	/**
	 * Owns the socket and its streams: run() reads replies into the shared buffer until a read
	 * fails, write() sends queued bytes, and cancel() closes everything.
	 */
	private class WorkerThread extends Thread{
        private InputStream inputStream;
        private OutputStream outputStream;
        private  BluetoothSocket bluetoothSocket;
        
        public WorkerThread(final BluetoothSocket socket) {
            Log.d(TAG, "WorkerThread(BluetoothSocket socket, String type)==>Creating worker thread");
            bluetoothSocket =  socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
               tmpOut = socket.getOutputStream();
             } catch (IOException e) {
                // If a stream cannot be obtained its field stays null, and a later read or write
                // fails with NullPointerException, which run() handles like any other failure.
                Log.e(TAG, "WorkerThread==> temp sockets not created", e);
            }
            inputStream = tmpIn;
            outputStream = tmpOut;
        }


        @Override
        public void run() {
            byte[] buffer = new byte[3]; 
            int bytes;
            while (true) {
                try {
                    bytes = inputStream.read(buffer);
                    Log.d(TAG, "WorkerThread.run()==>no of bytes=" + bytes + " buffer" + buffer.toString() + new Date().toString());
                    Log.d(TAG, "WorkerThread.run()==>first_byte=" + Integer.toString(buffer[0], 16) );
                    Log.d(TAG, "WorkerThread.run()==>sec_byte=" + Integer.toString(buffer[1], 16));
                    Log.d(TAG, "WorkerThread.run()==>third_byte=" + Integer.toString(buffer[2], 16));
                    // Only the first bytes entries are copied, so leftovers from an earlier read
                    // in the reused buffer are ignored; -1 at end of stream copies nothing.
                    setReturnBytes(buffer,bytes,UPDATE_RETURN_BYTE);
                    
                } catch (IOException e) {
                	e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped");
                    // A read failure caused by stopService is expected; any other drops this
                    // instance so it is rebuilt.
                    if ( !ignoreCleanupResources ){
                    	cleanUpResources();
                    }
                    break;
                } catch (Exception e) {
                	e.printStackTrace();
                    Log.d(TAG, "WorkerThread.run()==>stopped because of exception"+e.getMessage());
                    if ( !ignoreCleanupResources ){
                    	cleanUpResources();
                    }
                    break;
                }
            }
        }

        /**
         * Rethrows so printAll and setMicroFeedAdjustment see the failure.
         */
        public void write(final byte[] buffer) throws Exception{
        	try {
                outputStream.write(buffer);
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);
                throw e;
            }
        }

        public void write(final byte buffer){
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Closing the input stream makes the blocked read in run() fail; each field is nulled so a
         * repeated cancel does nothing.
         */
        public void cancel() {
            try {
            	if ( inputStream != null ){
            		inputStream.close();
            		inputStream = null;
            	}
            	if ( outputStream != null ){
            		outputStream.close();
            		outputStream = null;
            	}
            	if ( bluetoothSocket != null ){
            		bluetoothSocket.close();
            		bluetoothSocket = null;
            	}
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
