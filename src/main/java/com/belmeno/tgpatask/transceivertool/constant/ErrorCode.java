package com.belmeno.tgpatask.transceivertool.constant;

/** Result codes of tasks, local tasks and reports; SUCCESS is 0, as the servers answer. */
public enum ErrorCode {
    SUCCESS(0),
    FAILED(1),
    NO_CALLBACK(2),

    ERROR_PARAM_TASK_INVALID(1001),
    ERROR_PARAM_REQ_INVALID(1002),
    ERROR_CONFIG_FUNC_CLOSE(1003),
    ERROR_CONFIG_PARAM_INVALID(1004),

    ERROR_HTTP_RESP_NULL(2001),
    ERROR_HTTP_RESP_INVALID(2002),
    ERROR_HTTP_UPLOAD_TIMEOUT(2003),

    ERROR_SYSTEM_IO(3001),
    ERROR_SYSTEM_NO_FILE(3002),
    ERROR_SYSTEM_FILE_SIZE(3003),
    ERROR_SYSTEM_FILELIST_EMPTY(3004),
    ERROR_SYSTEM_COMPRESS(3005),
    ERROR_PRIVATE_FILE(3006),

    ERROR_DATA_INIT_INVALID(4001),
    ERROR_DATA_INIT_PARSE(4002),
    ERROR_DATA_DNS_PARSE(4003),

    ERROR_AUTH_COS(5001),
    ERROR_AUTH_DECRYPT(5002),

    ERROR_STATUS_UNSUPPORT(6001),
    ERROR_NETSTACK_UNSUPPORT(6002),
    ERROR_NETENV_UNSUPPORT(6003),
    ERROR_OSVERSION_UNSUPPORT(6004),
    ERROR_IP_NOT_IN_WHITELIST(6005),

    ERROR_PROCESS_NO_CMD(7001),
    ERROR_PROCESS_EXECUTE_TIMEOUT(7002),
    ERROR_TASK_FAIL_UNKNOWN(7003);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /** An unknown code maps to FAILED. */
    public static ErrorCode getByCode(int code) {
        for (ErrorCode c : values()) {
            if (c.key == code) {
                return c;
            }
        }
        return FAILED;
    }
}
