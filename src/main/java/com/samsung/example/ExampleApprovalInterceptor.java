/*
 * Writes one info log line for each approval lifecycle event, as a sample ApprovalInterceptor
 * registered as a Spring component. Its @ApprovalDocumentType lists the EXPENSE and LEAVE types
 * used by the example controller. Every callback logs only the event name, document type and
 * approval request id. The callbacks leave the approval, step list and attribute map as they are.
 */
package com.samsung.example;

import com.samsung.approval.annotation.ApprovalDocumentType;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.interceptor.ApprovalInterceptor;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * README 예제: 두 예제 문서의 결재 이벤트를 로그로 남깁니다.
 */
@Component
@ApprovalDocumentType(names = {"EXPENSE", "LEAVE"})
public class ExampleApprovalInterceptor implements ApprovalInterceptor {
    // Named log so the helper method below can share the word without clashing, since fields and
    // methods live in separate namespaces.
    private static final Logger log = LogManager.getLogger(ExampleApprovalInterceptor.class);

    private void log(String event, Approval approval) {
        // Produces lines such as "[approval] afterSubmit LEAVE 3f2a..." with the request id last.
        log.info("[approval] {} {} {}", event, approval.getDocType(), approval.getApprovalRequestId());
    }

    @Override
    public void beforeSubmit(Approval approval, List<ApprovalStep> approvalStepList, Map<String, Object> attribute) {
        log("beforeSubmit", approval);
    }

    @Override
    public void afterSubmit(Approval approval, List<ApprovalStep> approvalStepList, Map<String, Object> attribute) {
        log("afterSubmit", approval);
    }

    @Override
    public void afterComplete(Approval approval) {
        log("afterComplete", approval);
    }

    @Override
    public void afterCancel(Approval approval) {
        log("afterCancel", approval);
    }

    @Override
    public void afterReject(Approval approval) {
        log("afterReject", approval);
    }

    @Override
    public void afterExPostComplete(Approval approval) {
        log("afterExPostComplete", approval);
    }

    @Override
    public void afterArbitrary(Approval approval) {
        log("afterArbitrary", approval);
    }

    @Override
    public void afterInternalApprovalCancel(Approval approval) {
        log("afterInternalApprovalCancel", approval);
    }

    @Override
    public void afterInternalApprovalReject(Approval approval) {
        log("afterInternalApprovalReject", approval);
    }

    @Override
    public void afterInternalApprovalCompleted(Approval approval) {
        log("afterInternalApprovalCompleted", approval);
    }
}
