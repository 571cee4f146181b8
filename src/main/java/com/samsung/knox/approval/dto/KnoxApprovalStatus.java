/*
 * Pairs a remote document id with its revision number. The one-argument constructor builds a
 * status query before the revision is known.
 */
package com.samsung.knox.approval.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Knox 결재 문서의 리비전 (docChgNum)
 */
@Data
@NoArgsConstructor
public class KnoxApprovalStatus {

    private String apInfId;
    private String docChgNum;

    public KnoxApprovalStatus(String apInfId) {
        this.apInfId = apInfId;
    }
}
