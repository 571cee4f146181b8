/*
 * Maps approval persistence onto named MyBatis statements through one injected SqlSession. The
 * data covered is approval headers, steps and large-object content, per-document-type dynamic
 * paths and required approvers, internal approval inboxes, and approver delegates. Simple methods
 * pass an entity or a small Map.of parameter map straight to a statement. Several methods read the
 * current account's user id, either to stamp it onto a row before insert or to scope a lookup to
 * that user. The search methods turn dashed dates into digit-only strings and run a page query and
 * a count query with the same parameters to build a PagingResult.
 */
package com.samsung.approval.dao;

import com.samsung.approval.dto.DefaultApprovalSearchDto;
import com.samsung.approval.dto.InternalApprovalSearchDto;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalLob;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.entity.ApproverDelegate;
import com.samsung.approval.entity.DynamicApprovalPath;
import com.samsung.approval.entity.InternalApproval;
import com.samsung.approval.entity.RequiredApprovalUser;
import com.samsung.authentication.Account;
import com.samsung.core.entity.PagingResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class ApprovalDao {

    /**
     * All methods use this session; the qualifier picks the bean named defaultSqlSession when more
     * than one SqlSession is configured.
     */
    private final SqlSession sqlSession;

    public ApprovalDao(@Qualifier("defaultSqlSession") SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    public void updateApproval(Approval approval) {
        sqlSession.update("updateApproval", approval);
    }

    public void insertApproval(Approval approval) {
        sqlSession.insert("insertApproval", approval);
    }

    public void insertApprovalStep(ApprovalStep approvalStep) {
        sqlSession.insert("insertApprovalStep", approvalStep);
    }

    /**
     * Map.of rejects a null docType or docNo before any query runs. The result is unboxed to int,
     * so a null from maxVersionApproval raises NullPointerException.
     */
    public int findMaxVersion(String docType, String docNo) {
        return sqlSession.selectOne("maxVersionApproval", Map.of("docType", docType, "docNo", docNo));
    }

    public void insertApprovalLob(ApprovalLob approvalLob) {
        sqlSession.insert("insertApprovalLob", approvalLob);
    }

    /**
     * This method and the next share selectApprovalStep and differ only in which single key the
     * parameter map holds, docId here and approvalRequestId below.
     */
    public List<ApprovalStep> getApprovalStepByDocId(String docId) {
        return sqlSession.selectList("selectApprovalStep", Map.of("docId", docId));
    }
    public List<ApprovalStep> getApprovalStepByApprovalRequestId(String approvalRequestId) {
        return sqlSession.selectList("selectApprovalStep", Map.of("approvalRequestId", approvalRequestId));
    }

    /**
     * The caller's map is passed as is, so its keys must match the parameter names that
     * selectApprovalRequestId reads.
     */
    public List<Approval> getApprovalRequestIdList(Map<String, Object> conditions) {
        return sqlSession.selectList("selectApprovalRequestId", conditions);
    }

    public Approval selectApproval(String approvalRequestId) {
        return sqlSession.selectOne("selectApproval", Map.of("approvalRequestId", approvalRequestId));
    }

    /**
     * Parameter key for the document type, used by the paging search and by the path and
     * required-user lookups.
     */
    private static final String DOC_TYPE = "docType";

    public void deleteApprovalStep(ApprovalStep approvalStep) {
        sqlSession.delete("deleteApprovalStep", approvalStep);
    }

    public void updateApprovalStep(ApprovalStep approvalStep) {
        sqlSession.update("updateApprovalStep", approvalStep);
    }

    public void updateApprovalFault(Approval approval) {
        sqlSession.update("updateApprovalFault", approval);
    }

    /**
     * A HashMap is used instead of Map.of because null filters, such as a missing docType or
     * requesterName, must be storable. Map.of would throw on them.
     */
    public PagingResult<Approval> getApprovalPagingList(DefaultApprovalSearchDto approvalSearchDto) {
        Map<String, Object> condition = new HashMap<>();

        int pageSize = approvalSearchDto.getPageSize();
        int pageIndex = approvalSearchDto.getPageIndex();
        int pageUnit = approvalSearchDto.getPageUnit();

        condition.put("pageIndex", pageIndex);
        condition.put("pageSize", pageSize);

        // The approval type sets the internalApproval flag. The first recognized value gives false
        // and "Internal" gives true. Any other value, including null, leaves the key out.
        if ("Knox".equals(approvalSearchDto.getApprovalType())) {
            condition.put("internalApproval", false);
        } else if ("Internal".equals(approvalSearchDto.getApprovalType())) {
            condition.put("internalApproval", true);
        }
        condition.put(DOC_TYPE, approvalSearchDto.getDocType());
        condition.put("approvalStatus", approvalSearchDto.getApprovalStatus());
        condition.put("requesterName", approvalSearchDto.getRequesterName());
        // The sync status becomes the approvalFault code; for example, "Fail" puts "1". Any other
        // status adds no key.
        if ("Success".equals(approvalSearchDto.getSyncStatus())) {
            condition.put("approvalFault", "0");
        } else if ("Fail".equals(approvalSearchDto.getSyncStatus())) {
            condition.put("approvalFault", "1");
        }
        // Strips dashes, so YYYY-MM-DD becomes YYYYMMDD. As in the internal list methods, a null
        // start or end date leaves that filter out.
        if(approvalSearchDto.getStartDate() != null) {
            condition.put("startDate", approvalSearchDto.getStartDate().replace("-", ""));
        }
        if(approvalSearchDto.getEndDate() != null) {
            condition.put("endDate", approvalSearchDto.getEndDate().replace("-", ""));
        }

        // The list and the count run with the same map, so the total matches the filtered rows.
        List<Approval> approvalList = sqlSession.selectList("selectApprovalPagingList", condition);
        int cnt = sqlSession.selectOne("countApprovalPagingList", condition);

        // PagingResult takes the page index, total count, page size, page unit and rows, in that
        // order.
        return new PagingResult<Approval>(pageIndex, cnt, pageSize, pageUnit, approvalList);
    }

    public List<DynamicApprovalPath> getDynamicApprovalPath(String docType) {
        return sqlSession.selectList("selectDynamicApprovalPath", Map.of(DOC_TYPE, docType));
    }

    public void deleteDynamicApprovalPath(String docType) {
        sqlSession.delete("deleteDynamicApprovalPath", Map.of("docType", docType));
    }

    public void insertDynamicApprovalPath(DynamicApprovalPath dynamicApprovalPath) {
        // Overwrites firstRegrId with the current account's user id, so any value the caller set
        // is discarded.
        dynamicApprovalPath.setFirstRegrId(Account.currentAccount().getUserId());
        sqlSession.insert("insertDynamicApprovalPath", dynamicApprovalPath);
    }

    public List<RequiredApprovalUser> getRequiredApprovalUserList(String docType) {
        return sqlSession.selectList("selectRequiredApprovalUserList", Map.of(DOC_TYPE, docType));
    }

    public void deleteRequiredApprovalUser(String docType) {
        sqlSession.delete("deleteRequiredApprovalUser", Map.of("docType", docType));
    }

    public void insertRequiredApprovalUser(RequiredApprovalUser requiredApprovalUser) {
        // As with dynamic paths, the registrant id always comes from the current account.
        requiredApprovalUser.setFirstRegrId(Account.currentAccount().getUserId());
        sqlSession.insert("insertRequiredApprovalUser", requiredApprovalUser);
    }

    public boolean checkExistDynamicApprovalPathByUserId(String docType, String userId) {
        // The result is unboxed to boolean, so the statement must return a non-null value.
        return sqlSession.selectOne("checkExistDynamicApprovalPathByUserId", Map.of("docType", docType, "userId", userId));
    }

    /**
     * Rewrites the dates on the caller's DTO in place rather than on a copy. Stripping dashes is
     * idempotent, so passing the same DTO again, for example for the next page, leaves a YYYYMMDD
     * value unchanged.
     */
    public PagingResult<InternalApproval> getInternalApprovalListBySubmit(InternalApprovalSearchDto internalApprovalSearchDto) {
        //startDate와 endDate에 포함된 "-" 제거
        if(internalApprovalSearchDto.getStartDate() != null) {
            internalApprovalSearchDto.setStartDate(internalApprovalSearchDto.getStartDate().replace("-", ""));
        }
        if(internalApprovalSearchDto.getEndDate() != null) {
            internalApprovalSearchDto.setEndDate(internalApprovalSearchDto.getEndDate().replace("-", ""));
        }
        // The same DTO feeds both the page query and the count query, so both see the normalized
        // dates.
        List<InternalApproval> list = sqlSession.selectList("selectInternalApprovalPagingListBySubmit", internalApprovalSearchDto);
        int cnt = sqlSession.selectOne("countInternalApprovalListBySubmit", internalApprovalSearchDto);
        return new PagingResult<>(internalApprovalSearchDto.getPageIndex(), cnt, internalApprovalSearchDto.getPageSize(), internalApprovalSearchDto.getPageUnit(), list);
    }

    /**
     * Same in-place date normalization and list-plus-count sequence as the submitted list, run
     * against the not-approved statements.
     */
    public PagingResult<InternalApproval> getInternalApprovalListByNotApprove(InternalApprovalSearchDto internalApprovalSearchDto) {
        //startDate와 endDate에 포함된 "-" 제거
        if(internalApprovalSearchDto.getStartDate() != null) {
            internalApprovalSearchDto.setStartDate(internalApprovalSearchDto.getStartDate().replace("-", ""));
        }
        if(internalApprovalSearchDto.getEndDate() != null) {
            internalApprovalSearchDto.setEndDate(internalApprovalSearchDto.getEndDate().replace("-", ""));
        }
        List<InternalApproval> list = sqlSession.selectList("selectInternalApprovalPagingListByNotApprove", internalApprovalSearchDto);
        int cnt = sqlSession.selectOne("countInternalApprovalListByNotApprove", internalApprovalSearchDto);
        return new PagingResult<>(internalApprovalSearchDto.getPageIndex(), cnt, internalApprovalSearchDto.getPageSize(), internalApprovalSearchDto.getPageUnit(), list);
    }

    /**
     * Same sequence as the other internal lists, run against the approved statements.
     */
    public PagingResult<InternalApproval> getInternalApprovalListByApproved(InternalApprovalSearchDto internalApprovalSearchDto) {
        //startDate와 endDate에 포함된 "-" 제거
        if(internalApprovalSearchDto.getStartDate() != null) {
            internalApprovalSearchDto.setStartDate(internalApprovalSearchDto.getStartDate().replace("-", ""));
        }
        if(internalApprovalSearchDto.getEndDate() != null) {
            internalApprovalSearchDto.setEndDate(internalApprovalSearchDto.getEndDate().replace("-", ""));
        }
        List<InternalApproval> list = sqlSession.selectList("selectInternalApprovalPagingListByApproved", internalApprovalSearchDto);
        int cnt = sqlSession.selectOne("countInternalApprovalListByApproved", internalApprovalSearchDto);
        return new PagingResult<>(internalApprovalSearchDto.getPageIndex(), cnt, internalApprovalSearchDto.getPageSize(), internalApprovalSearchDto.getPageUnit(), list);
    }

    /**
     * Same sequence again, run against the notice statements.
     */
    public PagingResult<InternalApproval> getInternalApprovalListByNotice(InternalApprovalSearchDto internalApprovalSearchDto) {
        //startDate와 endDate에 포함된 "-" 제거
        if(internalApprovalSearchDto.getStartDate() != null) {
            internalApprovalSearchDto.setStartDate(internalApprovalSearchDto.getStartDate().replace("-", ""));
        }
        if(internalApprovalSearchDto.getEndDate() != null) {
            internalApprovalSearchDto.setEndDate(internalApprovalSearchDto.getEndDate().replace("-", ""));
        }
        List<InternalApproval> list = sqlSession.selectList("selectInternalApprovalPagingListByNotice", internalApprovalSearchDto);
        int cnt = sqlSession.selectOne("countInternalApprovalListByNotice", internalApprovalSearchDto);
        return new PagingResult<>(internalApprovalSearchDto.getPageIndex(), cnt, internalApprovalSearchDto.getPageSize(), internalApprovalSearchDto.getPageUnit(), list);
    }

    public InternalApproval getInternalApproval(String approvalRequestId) {
        // Passes the current account's user id as approvalPersonId alongside the request id, so
        // the lookup depends on who is calling.
        return sqlSession.selectOne("selectInternalApproval", Map.of("approvalRequestId", approvalRequestId, "approvalPersonId", Account.currentAccount().getUserId()));
    }

    public void updateInternalApproval(Approval approval) {
        sqlSession.update("updateInternalApproval", approval);
    }

    public void updateInternalApprovalStep(ApprovalStep approvalStep) {
        sqlSession.update("updateInternalApprovalStep", approvalStep);
    }

    public int getCurrentStepSequence(String approvalRequestId) {
        // Adds the current account's user id like getInternalApproval does. The int return unboxes
        // the statement result, so no matching row throws NullPointerException.
        return sqlSession.selectOne("selectCurrentStepSequence", Map.of("approvalRequestId", approvalRequestId, "approvalPersonId", Account.currentAccount().getUserId()));
    }

    public List<ApprovalStep> getNotApproveStepList(String approvalRequestId) {
        return sqlSession.selectList("selectNotApproveStepList", Map.of("approvalRequestId", approvalRequestId));
    }

    public void updateInternalApprovalNoticeStep(String approvalRequestId) {
        sqlSession.update("updateInternalApprovalNoticeStep", Map.of("approvalRequestId", approvalRequestId));
    }

    public ApproverDelegate getApproverDelegate(String userId) {
        return sqlSession.selectOne("selectApproverDelegate", Map.of("userId", userId));
    }

    public boolean checkExistsApproverDelegate(String userId) {
        // The result is unboxed to boolean, so the statement must yield a non-null value.
        return sqlSession.selectOne("checkExistsApproverDelegate", Map.of("userId", userId));
    }

    public void insertApproverDelegate(ApproverDelegate approverDelegate) {
        // Both dates must be non-null because replace is called on them directly. The entity is
        // changed in place, with YYYY-MM-DD becoming YYYYMMDD before the statement runs.
        approverDelegate.setStartDate(approverDelegate.getStartDate().replace("-", ""));
        approverDelegate.setEndDate(approverDelegate.getEndDate().replace("-", ""));
        sqlSession.insert("insertApproverDelegate", approverDelegate);
    }

    public void updateApproverDelegate(ApproverDelegate approverDelegate) {
        // Applies the same in-place date stripping as insertApproverDelegate before running
        // updateApproverDelegate.
        approverDelegate.setStartDate(approverDelegate.getStartDate().replace("-", ""));
        approverDelegate.setEndDate(approverDelegate.getEndDate().replace("-", ""));
        sqlSession.insert("updateApproverDelegate", approverDelegate);
    }

    public void deleteApproverDelegate(String userId) {
        sqlSession.delete("deleteApproverDelegate", Map.of("userId", userId));
    }
}
