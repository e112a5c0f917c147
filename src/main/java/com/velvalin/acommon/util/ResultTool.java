package com.velvalin.acommon.util;

/**
 * Turns a failed result check into a ResultException that carries the server's code and message.
 */
public final class ResultTool {

    /**
     * The code given to a failure that came without one.
     */
    public static final int CODE_FAIL = -1;

    private ResultTool() {
    }

    public static void checkResult(boolean success, Integer code, String msg) {
        if (!success) {
            throw new ResultException(code == null ? CODE_FAIL : code, msg);
        }
    }

    public static class ResultException extends RuntimeException {
        private final int code;
        private final String msg;

        public ResultException(int code, String msg) {
            super(code + ": " + msg);
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
