package com.samsung.approval.controller;

import com.samsung.approval.knox.KnoxApprovalSyncService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 결재 시스템 (Knox) 서비스에 대한 Synchronize API 를 제공합니다.
 */
@RestController
@RequestMapping("/approval")
public class ApprovalSyncController {
    final KnoxApprovalSyncService knoxApprovalSyncService;

    public ApprovalSyncController(KnoxApprovalSyncService knoxApprovalSyncService) {
        this.knoxApprovalSyncService = knoxApprovalSyncService;
    }

    /**
     * 결재 시스템 (Knox) 과 ApprovalService의 데이터를 동기화 합니다.
     */
    @GetMapping("/sync/approval-documents")
    @Operation(summary = "Knox 동기화 시작")
    public void sync() {
        this.knoxApprovalSyncService.synchronizeKnox();
    }

    /**
     * 결재 시스템 (Knox) 과 ApprovalService의 데이터를 단건으로 동기화 합니다.
     */
    @GetMapping("/sync/approval-documents/{approvalRequestId}")
    @Operation(summary = "결재문서 동기화(단건)")
    public boolean syncByApprovalRequestId(@Parameter(description = "결재요청ID") @PathVariable String approvalRequestId) {
        return this.knoxApprovalSyncService.synchronizeKnox(approvalRequestId);
    }
}
