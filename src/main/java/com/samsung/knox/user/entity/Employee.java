/*
 * Holds one employee record from the remote directory as its API returns it; KnoxUserTransfer
 * copies only epId, fullName and serverLocation into a User.
 */
package com.samsung.knox.user.entity;

import lombok.Data;

/**
 * Knox 임직원 정보
 */
@Data
public class Employee {

    private String epId;
    private String fullName;
    private String companyCode;
    private String companyName;
    private String departmentCode;
    private String departmentName;
    private String jobCode;
    private String jobName;
    /**
     * B: 재직, V: 휴직
     */
    private String employeeStatus;
    private String serverLocation;
}
