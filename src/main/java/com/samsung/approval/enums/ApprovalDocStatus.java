/*
 * Statuses an approval document may hold, covering work in progress, saved drafts and each way a
 * document can finish.
 */
package com.samsung.approval.enums;

public enum ApprovalDocStatus {
	INPROCESS,
	COMPLETED,
	REJECTED,
	CANCELLED,
	ARBITRARY,
	EX_POST_COMPLETED,
	SAVED
}
