/*
 * Describes one approval document type, with its template file, template engine and edit flags;
 * Lombok adds getters and a builder but no setters.
 */
package com.samsung.approval.entity;

import com.samsung.template.enums.TemplateEngineType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ApprovalDocType {

	private String docType;
	private String description;
	private String templateFile;
	private TemplateEngineType templateEngineType;
	private String secuType;
	private String bodyType;
	private boolean bodyModify;
	private boolean routeModify;
	private boolean arbitrary;
	private boolean internalApproval;

}
