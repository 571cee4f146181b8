package com.samsung.approval;

import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.dto.DefaultApprovalSearchDto;
import com.samsung.approval.dto.InternalApprovalSearchDto;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.entity.ApproverDelegate;
import com.samsung.approval.entity.DynamicApprovalPath;
import com.samsung.approval.entity.InternalApproval;
import com.samsung.approval.entity.RequiredApprovalUser;
import com.samsung.core.entity.PagingResult;
import com.samsung.user.entity.User;

import java.util.List;
import java.util.Map;

public interface ApprovalService {

    /**
     * Submits a document for approval with its step list; args is varargs, so callers may pass
     * none.
     */
    Approval submit(String compnayId, String docId, String title, ApprovalDocument approvalDoc, String body, String removedAttachment, User user, List<ApprovalStep> approvalStepList, Object... args);

    /**
     * Same as the other submit, with an extra apClass argument between title and approvalDoc.
     */
    Approval submit(String companyId, String docId, String title, String apClass, ApprovalDocument approvalDoc, String body, String removedAttachment, User user, List<ApprovalStep> approvalStepList, Object... args);

    List<ApprovalStep> getApprovalStepByDocId(String docId);

    List<ApprovalStep> getApprovalStepByApprovalRequestId(String approvalRequestId);

    /**
     * Filter keys are untyped here, so callers must match the names the implementation reads.
     */
    List<Approval> getApprovalRequestIdList(Map<String, Object> paramMap);

    Approval getApproval(String approvalRequestId);

    void updateApprovalStep(ApprovalStep approvalStep);

    PagingResult<Approval> getApprovalPagingList(DefaultApprovalSearchDto defaultApprovalSearchDto);

    List<DynamicApprovalPath> getDynamicApprovalPath(String companyId);

    /**
     * Saved under a docId, while the read above looks paths up by companyId.
     */
    void saveDynamicApprovalPath(String docId, List<DynamicApprovalPath> pathList);

    List<RequiredApprovalUser> getRequiredApprovalUserList(String companyId);

    /**
     * Saved under a docId, while the read above looks users up by companyId.
     */
    void saveRequiredApprovalUser(String docId, List<RequiredApprovalUser> userList);

    boolean checkExistDynamicApprovalPathByUserId(String companyId, String userId);

    List<User> getDynamicApprovalPathUserList(String companyId);

    /* 사내 기안 */
    PagingResult<InternalApproval> getInternalApprovalListBySubmit(InternalApprovalSearchDto dto);

    PagingResult<InternalApproval> getInternalApprovalListByNotApprove(InternalApprovalSearchDto dto);

    PagingResult<InternalApproval> getInternalApprovalListByApproved(InternalApprovalSearchDto dto);

    PagingResult<InternalApproval> getInternalApprovalListByNotice(InternalApprovalSearchDto dto);

    InternalApproval getInternalApproval(String approvalRequestId);

    /**
     * Cancel, confirm and reject all take the status to set from the caller.
     */
    void cancelInternalApproval(String approvalRequestId, String status);

    void confirmInternalApproval(String approvalRequestId, String status);

    void rejectInternalApproval(String approvalRequestId, String status);

    ApproverDelegate getApproverDelegate(String userId);

    void saveApproverDelegate(ApproverDelegate approverDelegate);

    void deleteApproverDelegate(String userId);
}
