/*
 * Holds the data of one step in an approval request's route, covering the approver, the person the
 * step came from, audit timestamps and flags for how the step is handled, while Lombok supplies
 * accessors and equality and Jackson maps it to and from JSON.
 */
package com.samsung.approval.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.samsung.approval.enums.ApprovalStepType;
import lombok.Data;

import java.util.Date;

/**
 * Lombok adds getters, setters, equals, hashCode and toString over every field, so adding a field
 * also changes equality.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApprovalStep {

    private String approvalRequestId;
    private String approvalPersonId;
    private String approvalPersonName;
    private ApprovalStepType approvalStepType;
    private String description;
    private Date finishDate;
    private int approvalStepSequence;
    private Date approvalStepFromDatetime;
    private String approvalStatus;
    private String approvalPersonCompanyName;
    private String approvalPersonDeptName;
    private String approvalPersonPositionName;
    private String approvalPersonDeptCode;
    private String approvalPersonPositionCode;
    private String approvalPersonCompanyCode;
    private Date firstRegDatetime;
    private String firstRegrId;
    private Date lastModDatetime;
    private String lastModrId;
    private boolean autoApproval;
    private boolean parallelProcess;
    private boolean deleted;
    private Date deletedDate;
    private boolean delegated;
    private String originPersonId;
    private String originPersonName;
    private String originPersonDeptName;
    private String originPersonPositionName;
    private String originPersonCompanyName;
    private String originPersonDeptCode;
    private String originPersonPositionCode;
    private String originPersonCompanyCode;
    private boolean arbitrary;
    private boolean routeModify;
    private boolean bodyModify;
    private String actionType;
}
