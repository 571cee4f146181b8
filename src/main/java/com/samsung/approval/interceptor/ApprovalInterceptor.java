/*
 * Callback hooks for an approval's lifecycle: per step, around submission, and after completion,
 * cancel, reject, ex-post completion, arbitrary decision and internal approval events. Every
 * method has an empty default, so an implementation overrides only the hooks it needs.
 */
package com.samsung.approval.interceptor;

import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;

import java.util.List;
import java.util.Map;

public interface ApprovalInterceptor {

    default void onStep(Approval approval, ApprovalStep approvalStep) {}

    /**
     * Unlike the after-outcome hooks, the submit hooks get the step list and the attribute map
     * directly.
     */
    default void beforeSubmit(Approval approval, List<ApprovalStep> approvalStepList, Map<String, Object> attribute) {
    }

    default void afterSubmit(Approval approval, List<ApprovalStep> approvalStepList, Map<String, Object> attribute) {}

    default void afterComplete(Approval approval) {}

    default void afterCancel(Approval approval) {}

    default void afterReject(Approval approval) {}

    default void afterExPostComplete(Approval approval) {}

    default void afterArbitrary(Approval approval) {}

    default void afterInternalApprovalCancel(Approval approval) {}

    /**
     * 그룹웨어 결재로부터 최종 반려(00) Event 수신 시 호출
     */
    default void afterInternalApprovalReject(Approval approval) {}

    default void afterInternalApprovalCompleted(Approval approval) {}
}
