/*
 * Signals a server-side error described by a NativeServerSpec, whose code and response-body flag
 * the getters read.
 */
package com.draratro.snei.np.nativeclient.exception;

public class NativeServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public NativeServerException() {
        super();
    }

    public NativeServerException(final NativeServerSpec nativeSpec) {
        super(nativeSpec.getMessage());
        this.nativeSpec = nativeSpec;
    }

    public NativeServerException(final NativeServerSpec nativeSpec, String message) {
        super(message);
        this.nativeSpec = nativeSpec;
    }

    public int getCode() {
        return nativeSpec.getCode();
    }

    public boolean hasResponseBody() {
        // Looks the spec up again by its code, and throws NullPointerException if
        // NativeServerSpec.fromCode finds none.
        NativeServerSpec spec = NativeServerSpec.fromCode(getCode());
        if (spec == null) {
            throw new NullPointerException();
        }

        return spec.hasResponseBody();
    }

    private NativeServerSpec nativeSpec;
}
