package com.samsung.approval;

import com.samsung.approval.entity.ApprovalEvent;

import java.util.List;

/**
 * 결재 상태 변화 이벤트에 대한 서비스 클래스
 */
public interface ApprovalEventService {

    void insertApprovalEvent(ApprovalEvent approvalEvent);

    /**
     * Returns the events recorded for one approval request, looked up by its id.
     */
    List<ApprovalEvent> getApprovalEventList(String approvalRequestId);

}
