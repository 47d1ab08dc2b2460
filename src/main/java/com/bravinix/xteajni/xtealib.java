/*
 * Loads the native xtea library on first use and exposes its byte-array encrypt and decrypt calls.
 */
package com.bravinix.xteajni;

public class xtealib {
    static {
        System.loadLibrary("xtea");
    }
    
    public static native int 
    xTEAEncryptWithKey(byte[] in, int length, byte[] key, byte[] out);
    
    public static native int 
    xTEADecryptWithKey(byte[] in, int length, byte[] key, byte[] out);
}
