package com.belmeno.tgpatask.transceivertool.constant;

/** State of a queued command task; the worker runs tasks in TODO, DOING or REDO. */
public enum TaskStatus {
    TODO(0), DOING(1), REDO(2), DONE(3), FAILED(4);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
