/*
 * Security classes for a document; KnoxApprovalManager sends the chosen constant's toString(),
 * which is its name, as the Knox security type.
 */
package com.samsung.approval.enums;

public enum ApprovalDocSecuType {
	PERSONAL,
	CONFIDENTIAL
}
