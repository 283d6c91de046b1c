package com.valmeto.cloud.api.adapter.runtime;

public class SessionStats {

    /**
     * These int counters wrap to negative if they pass Integer.MAX_VALUE (2,147,483,647).
     */
    private int rowsProcessed;

    private int successRows;

    /**
     * Final: the counts change over time, but the kind of operation is fixed at construction.
     */
    private final Operation operation;


    public SessionStats(Operation op, int rowsProcessed, int successRows) {
        this.rowsProcessed = rowsProcessed;
        this.successRows = successRows;
        this.operation = op;
    }

    /**
     * The cumulative and deprecated getters read the same fields. After construction with 10
     * processed and incrementProcessedRowsCount(5), both return 15.
     */
    public int getCumulativeRowsProcessed() {return rowsProcessed;}

    public int getCumulativeSuccessRows() { return successRows; }

    /**
     * Gets the number of rows that were processed for this operation.
     * @deprecated
     * @return Returns the number of rows that were processed for this operation.
     */
    @Deprecated
    public int getRowsProcessed() { return rowsProcessed; }

    /**
     *  Gets the number of rows that were successfully operated upon.
     * @deprecated
     * @return Returns the number of rows that were successfully operated upon.
     */
    @Deprecated
    public int getSuccessRows() { return successRows; }

    /**
     * Increments the number of rows that were successfully operated upon.
     * @param successRows no of rows successfully operated upon.
     */
    public void incrementSuccessRowsCount(int successRows) { this.successRows += successRows; }

    /**
     * Increments the number of rows that were processed.
     * @param rowsProcessed no of rows processed.
     */
    public void incrementProcessedRowsCount(int rowsProcessed) { this.rowsProcessed += rowsProcessed;}

    public Operation getOperation() { return operation; }

    public static enum Operation {
        INSERT, UPDATE, DELETE, UPSERT
    };

}
