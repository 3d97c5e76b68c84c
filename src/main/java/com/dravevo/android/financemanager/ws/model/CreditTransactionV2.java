/*
 * Pairs one TransactionV2 with one SyncDataV2 in a mutable holder; both fields start null and
 * change only through their setters.
 */
package com.dravevo.android.financemanager.ws.model;

public class CreditTransactionV2 {

    private TransactionV2 transaction;
    private SyncDataV2 syncData;

    public TransactionV2 getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionV2 transaction) {
        this.transaction = transaction;
    }

    public SyncDataV2 getSyncData() {
        return syncData;
    }

    public void setSyncData(SyncDataV2 syncData) {
        this.syncData = syncData;
    }
}
