/*
 * Spring service that hands approval event storage and lookup straight to the injected
 * ApprovalEventDao and adds no logic of its own.
 */
package com.samsung.approval.impl;

import com.samsung.approval.ApprovalEventService;
import com.samsung.approval.dao.ApprovalEventDao;
import com.samsung.approval.entity.ApprovalEvent;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApprovalEventServiceImpl  implements ApprovalEventService {

    final ApprovalEventDao approvalEventDao;

    public ApprovalEventServiceImpl(ApprovalEventDao approvalEventDao) {
        this.approvalEventDao = approvalEventDao;
    }

    /**
     * Runs the DAO insert inside a Spring transaction, so a runtime exception thrown by the DAO
     * rolls the write back.
     */
    @Override
    @Transactional
    public void insertApprovalEvent(ApprovalEvent approvalEvent) {
        approvalEventDao.insertApprovalEvent(approvalEvent);
    }

    /**
     * Not transactional; it returns whatever list the DAO produces for the request id.
     */
    @Override
    public List<ApprovalEvent> getApprovalEventList(String approvalRequestId) {
        return approvalEventDao.getApprovalEventList(approvalRequestId);
    }
}
