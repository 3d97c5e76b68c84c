/*
 * Keeps name-value settings in a devices.properties file inside a given directory. The constructor
 * loads the file when it exists and otherwise starts empty. getProperty and setProperty work only
 * on the in-memory copy, and getProperty returns null for a missing key. Nothing reaches disk
 * until save rewrites the whole file.
 */
package com.dravevo.android.financemanager.pairprinter;

import com.dravevo.android.financemanager.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class DeviceType {

    private Properties props;
    private final String propertyFileName = "devices.properties";
    private String path;

    public DeviceType(String path) throws FileNotFoundException, IOException {
        this.path = path;
        props = new Properties();
        File propsFile = new File(path + "/"
                + propertyFileName);
        if (propsFile.exists()) {
            FileInputStream in = new FileInputStream(propsFile);
            props.load(in);
            in.close();

        }
    }

    public String getProperty(String property) {
        return props.getProperty(property);
    }

    public void setProperty(String name, String property) {
        props.setProperty(name, property);
    }

    public void save() throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(path + "/"
                + propertyFileName));
        // Each save replaces the file entirely, and the header comment records the time as
        // day-month-year with milliseconds.
        props.save(fos, "updated on " + Util.formatDate(new Date(), "dd-MM-yyyy HH:mm:ss.SSS"));
        fos.close();

    }

}
