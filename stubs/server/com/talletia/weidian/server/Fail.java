// Stand-in backend (see Server): a refused action, its ResultCode and the Message the app shows.
package com.talletia.weidian.server;

public class Fail extends Exception {
    final String code;

    public Fail(String message) { this("1001", message); }

    public Fail(String code, String message) {
        super(message);
        this.code = code;
    }
}
