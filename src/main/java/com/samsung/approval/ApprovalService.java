/*
 * Declares the approval operations: submitting a document with its step list, reading approvals
 * and steps by document id or request id, paged searches, per-docType dynamic paths and required
 * approvers, internal approval listings and actions, and approver delegates. Only signatures are
 * given here, so ordering, validation and storage depend on the implementing class.
 */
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
     * Submits a document for approval with its step list; extraData is varargs, so callers may pass
     * none.
     */
    Approval submit(String docType, String docId, String title, ApprovalDocument approvalDocument, String body, String comments, User requester, List<ApprovalStep> stepList, Object... extraData);

    /**
     * Same as the other submit, with an extra userDocId argument between docId and title.
     */
    Approval submit(String docType, String docId, String userDocId, String title, ApprovalDocument approvalDocument, String body, String comments, User requester, List<ApprovalStep> stepList, Object... extraData);

    /**
     * Looks up steps by the document's own docId, while the next method looks them up by the
     * approval request id that getApproval also takes.
     */
    List<ApprovalStep> getApprovalStepByDocId(String docId);

    List<ApprovalStep> getApprovalStepByApprovalRequestId(String approvalRequestId);

    /**
     * Criteria arrive as an untyped map, so the keys it accepts are fixed only by the
     * implementation, unlike the DTO-based searches.
     */
    List<Approval> getApprovalRequestIdList(Map<String, Object> paramMap);

    Approval getApproval(String approvalRequestId);

    void updateApprovalStep(ApprovalStep approvalStep);

    PagingResult<Approval> getApprovalPagingList(DefaultApprovalSearchDto defaultApprovalSearchDto);

    /**
     * Paths and required users are read and saved per docType string, the same kind of value
     * submit receives as its first argument.
     */
    List<DynamicApprovalPath> getDynamicApprovalPath(String docType);

    void saveDynamicApprovalPath(String docType, List<DynamicApprovalPath> pathList);

    List<RequiredApprovalUser> getRequiredApprovalUserList(String docType);

    void saveRequiredApprovalUser(String docType, List<RequiredApprovalUser> userList);

    /**
     * Answers with a boolean, so a caller can test one user's place in a docType's dynamic path
     * without loading a full list.
     */
    boolean checkExistDynamicApprovalPathByUserId(String docType, String userId);

    List<User> getDynamicApprovalPathUserList(String docType);

    /* 사내 기안 */
    PagingResult<InternalApproval> getInternalApprovalListBySubmit(InternalApprovalSearchDto dto);

    /**
     * The four internal listings share one search DTO type and each returns a single page wrapped
     * in PagingResult.
     */
    PagingResult<InternalApproval> getInternalApprovalListByNotApprove(InternalApprovalSearchDto dto);

    PagingResult<InternalApproval> getInternalApprovalListByApproved(InternalApprovalSearchDto dto);

    PagingResult<InternalApproval> getInternalApprovalListByNotice(InternalApprovalSearchDto dto);

    InternalApproval getInternalApproval(String approvalRequestId);

    /**
     * Cancel, confirm and reject all take the caller's description, kept on the caller's step.
     */
    void cancelInternalApproval(String approvalRequestId, String description);

    void confirmInternalApproval(String approvalRequestId, String description);

    void rejectInternalApproval(String approvalRequestId, String description);

    /**
     * Get and delete take only a userId, while save takes the whole ApproverDelegate, so the user
     * id travels inside the entity there.
     */
    ApproverDelegate getApproverDelegate(String userId);

    void saveApproverDelegate(ApproverDelegate approverDelegate);

    void deleteApproverDelegate(String userId);
}
