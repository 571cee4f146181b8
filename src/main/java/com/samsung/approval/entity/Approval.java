package com.samsung.approval.entity;

import com.samsung.approval.enums.ApprovalDocStatus;
import com.samsung.common.entity.MarkedObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Equality combines these fields with those of MarkedObject, so two approvals that differ only in
 * inherited fields are not equal.
 */
@Data
@EqualsAndHashCode(callSuper=true)
public class Approval extends MarkedObject {

	private String approvalRequestId;  //결재요청ID
	private String userDocId;  //사용자문서ID
	private String dbDocId;  //문서ID
	private String comment;  //응답코멘트
	private ApprovalDocStatus docApprovalStatusCode;  //결재상태
	private String docType;  //문서유형
	private Date finishDate;  //완료일
	private String requesterId;  //요청자ID
	private Date draftDatetime;  //요청일
	private String docTitle;  //문서제목
	private int approvalVerSequence;  //결재버전Sequence
	private String lobId;  //대표업무ID
	private boolean approvalFault;  //결재진행오류여부
	private String status;  //결재진행상태정보
	private boolean internalApproval;  //내부결재여부
	private String approvalType;  //결재구분
	private String revision;  //개정정보
	private String serverLocale;  //서버로캘
	/**
	 * This list and approvalEventList start empty rather than null, though the generated setters
	 * still accept null.
	 */
	private List<ApprovalStep> approvalStepList = new ArrayList<>();  //결재단계 RO
	private String body;  //본문내용
	private String requesterName;  //기안자명
	private String sbmLang;  //기안언어
	private List<ApprovalEvent> approvalEventList = new ArrayList<>();  //결재이벤트 RO

}
