/*
 * Converts an action-token file into a decimal string: the whole file is read into a buffer sized
 * by its length, then read as one big-endian two's-complement integer and printed in base ten. Any
 * open or read failure is logged and yields null.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

class ActionTokenConverter {

    private ActionTokenConverter() {
    }

    static String getActionTokenData(File actionToken) {
        InputStream stream = null;
        String str = null;
        try {
            stream = new FileInputStream(actionToken);
            int length = (int) actionToken.length();
            byte[] buffer = new byte[length];
            int readNumber = 0;
            do {
                readNumber = stream.read(buffer);
            } while (readNumber >= 0);
            // A first byte of 0x80 or more makes the number negative; the bytes 0x01 0x00 give
            // "256".
            BigInteger bi = new BigInteger(buffer);

            str = bi.toString();
        } catch (FileNotFoundException e) {
            Logger.e("convertActionTokenFileToString failed: " + e);
        } catch (IOException e) {
            Logger.e("convertActionTokenFileToString failed: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.e("convertActionTokenFileToString failed: " + e);
                }
            }
        }
        return str;
    }
}
