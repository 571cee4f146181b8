/*
 * Stores and lists approval event records through MyBatis statements on the default SqlSession.
 * Reads are filtered by approval request id, and writes pass the event entity straight to the
 * insert statement.
 */
package com.samsung.approval.dao;

import com.samsung.approval.entity.ApprovalEvent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class ApprovalEventDao {

    private final SqlSession sqlSession;

    public ApprovalEventDao(@Qualifier("defaultSqlSession") SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    public void insertApprovalEvent(ApprovalEvent approvalEvent) {
        sqlSession.insert("insertApprovalEvent", approvalEvent);
    }

    public List<ApprovalEvent> getApprovalEventList(String approvalRequestId) {
        // Map.of throws on a null approvalRequestId before the query runs.
        return sqlSession.selectList("selectApprovalEventList", Map.of("approvalRequestId", approvalRequestId));
    }
}
