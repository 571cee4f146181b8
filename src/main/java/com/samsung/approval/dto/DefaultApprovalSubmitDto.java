/*
 * Carries a submit request's document ID, comment and list of approval step entities, with Lombok
 * generating accessors, equals/hashCode and toString.
 */
package com.samsung.approval.dto;

import com.samsung.approval.entity.ApprovalStep;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DefaultApprovalSubmitDto {
    private String docId;
    private String comment;
    private List<ApprovalStep> approvalStepList;

}
