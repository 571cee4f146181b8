package com.samsung.approval.enums;

/**
 * Only DRAFTING through NOTIFICATION have submit role codes; others map to null.
 */
public enum ApprovalStepType {
	DRAFTING,
	APPROVAL,
	AGREEMENT,
	EX_POST_APPROVAL,
	PARALLEL_AGREEMENT,
	PARALLEL_APPROVAL,
	NOTIFICATION,
	ARBITRARY,
	/* 문서 회수로 인해 생성되는 취소 결재선 */
	CANCEL,
	/* 문서 반려로 인해 생성되는 반려 결재선 */
	REJECT
}
