/*
 * Exception that holds an undefined server status code as an unsigned value.
 */
package com.draratro.snei.np.nativeclient.exception;

/**
 * Thrown when the server answers with a status code that no {@link NativeServerSpec} defines.
 */
public class UndefinedServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public UndefinedServerException(byte code) {
        // code & 0xFF reads the byte as unsigned, so byte -1 becomes 255 in both the message and
        // the field.
        super("Undefined server status code : " + (code & 0xFF));
        this.code = code & 0xFF;
    }

    public int getCode() {
        return code;
    }
}
