// Stand-in for Tencent MTA's com.tencent.stat.MtaSDkException, which is not served here: the
// exception that StatService.startStatService throws.
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
