package com.samsung.approval.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 내부 결재 문서 (DB 안에서만 진행되는 결재)
 */
@Data
@EqualsAndHashCode(callSuper=true)
public class InternalApproval extends Approval {

}
