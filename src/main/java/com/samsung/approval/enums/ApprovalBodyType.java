/*
 * Formats a document body can take; KnoxApprovalManager sends the chosen constant's name() as the
 * Knox contents type.
 */
package com.samsung.approval.enums;

public enum ApprovalBodyType {
	TEXT,
	HTML,
	MIME
}
