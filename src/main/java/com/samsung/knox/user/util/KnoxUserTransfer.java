/*
 * Maps directory employees to module users, copying only the id, full name and server location.
 * Other User fields keep their defaults, and the returned list is unmodifiable.
 */
package com.samsung.knox.user.util;

import com.samsung.knox.user.entity.Employee;
import com.samsung.user.entity.User;

import java.util.Arrays;
import java.util.List;

/**
 * Knox 임직원 정보를 사용자 정보로 변환합니다.
 */
public class KnoxUserTransfer {

    private KnoxUserTransfer() {
    }

    public static List<User> transfer(Employee[] employees) {
        return Arrays.stream(employees).map(employee -> {
            User user = new User();
            user.setUserId(employee.getEpId());
            user.setUserName(employee.getFullName());
            user.setServerLocation(employee.getServerLocation());
            return user;
        }).toList();
    }
}
