/*
 * Opens an RFCOMM socket to a Bluetooth device, keeps it open for eight seconds and closes it,
 * reporting the outcome as a string. The constructor switches the default adapter on if it is off.
 */
package com.dravevo.android.financemanager.common.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class PairService {

	/**
	 * Bluetooth Serial Port Profile service UUID.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter bluetoothAdapter;
    
	public PairService() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if ( !bluetoothAdapter.isEnabled() ){
			bluetoothAdapter.enable();
		}
	}
	
	
    public String tryPairing(BluetoothDevice device) {
    	String msgStatus = null;
    	BluetoothSocket bluetoothSocket = null; 
    	try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
            // Discovery is stopped before connecting because a running scan slows the connection
            // down.
            bluetoothAdapter.cancelDiscovery();
            bluetoothSocket.connect();
            Thread.sleep(8000);
            bluetoothSocket.close();
            Log.d("PairService", "connect(BluetoothDevice device)==>connected");
        }  catch (IOException e) {
        	e.printStackTrace();
        	// Success leaves msgStatus null; a failure returns the exception's message.
        	msgStatus = e.getMessage();
        } catch (Exception e) {
        	e.printStackTrace();
        	msgStatus = e.getMessage();
        } finally {
        	if ( bluetoothSocket != null ){
        		try {
					bluetoothSocket.close();
				} catch (Exception e) {}
        	}
        }
    	return msgStatus;
    }
}
