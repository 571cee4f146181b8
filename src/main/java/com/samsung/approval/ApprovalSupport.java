/*
 * Static helpers turn the string codes stored for approvals into enums, one for document status
 * and one for step type.
 */
package com.samsung.approval;

import com.samsung.approval.enums.ApprovalDocStatus;
import com.samsung.approval.enums.ApprovalStepType;

/**
 * Approval 관련 Helper 클래스
 */
public class ApprovalSupport {

    /**
     * The private constructor blocks instantiation, leaving only the static methods.
     */
    private ApprovalSupport() {
    }

    /**
     * Codes outside "1" to "6", including null, fall through to INPROCESS, the same result as "1".
     * For example, "6" gives EX_POST_COMPLETED but "7" gives INPROCESS. Calling equals on the
     * constant keeps null from throwing.
     */
    public static ApprovalDocStatus getDocStatus(String apStats) {
        if ("1".equals(apStats)) {
            return ApprovalDocStatus.INPROCESS;
        } else if ("2".equals(apStats)) {
            return ApprovalDocStatus.COMPLETED;
        } else if ("3".equals(apStats)) {
            return ApprovalDocStatus.REJECTED;
        } else if ("4".equals(apStats)) {
            return ApprovalDocStatus.CANCELLED;
        } else if ("5".equals(apStats)) {
            return ApprovalDocStatus.ARBITRARY;
        } else if ("6".equals(apStats)) {
            return ApprovalDocStatus.EX_POST_COMPLETED;
        }

        return ApprovalDocStatus.INPROCESS;
    }

    /**
     * "5", "6", "8", null and any other unmatched code default to APPROVAL, the same result as
     * "1".
     */
    public static ApprovalStepType convertStepType(String code) {
        if ("0".equals(code)) {
            return ApprovalStepType.DRAFTING;
        } else if ("1".equals(code)) {
            return ApprovalStepType.APPROVAL;
        } else if ("2".equals(code)) {
            return ApprovalStepType.AGREEMENT;
        } else if ("3".equals(code)) {
            return ApprovalStepType.EX_POST_APPROVAL;
        } else if ("4".equals(code)) {
            return ApprovalStepType.PARALLEL_AGREEMENT;
        } else if ("7".equals(code)) {
            return ApprovalStepType.PARALLEL_APPROVAL;
        } else if ("9".equals(code)) {
            return ApprovalStepType.NOTIFICATION;
        }

        return ApprovalStepType.APPROVAL;
    }

}
