/*
 * Contract for synchronizing approvals with Knox: all at once, by Knox document id, or for one
 * approval with a change number, plus processEventApproval, which takes an approval and an
 * exception.
 */
package com.samsung.approval.knox;

import com.samsung.approval.entity.Approval;

public interface KnoxApprovalSyncService {

    void synchronizeKnox();

    boolean synchronizeKnox(String knoxDocumentId);

    boolean synchronizeApproval(Approval approval, String docChgNum);

    void processEventApproval(Approval approval, Exception e);
}
