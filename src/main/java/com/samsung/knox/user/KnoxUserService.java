package com.samsung.knox.user;

import com.samsung.knox.user.entity.Employee;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Knox 임직원 정보를 조회합니다.
 */
@Service
public class KnoxUserService {

    private final RestTemplate restTemplate;
    private final String knoxUrl;

    public KnoxUserService(RestTemplate restTemplate, @Value("${knox.url.KR}") String knoxUrl) {
        this.restTemplate = restTemplate;
        this.knoxUrl = knoxUrl;
    }

    /**
     * @return the employees of that epId; empty when the directory doesn't know it
     */
    public Employee[] getKnoxEmployeesByEpId(String epId) {
        Employee[] employees = restTemplate.getForObject(knoxUrl + "/employees?epId={epId}", Employee[].class, epId);
        return employees == null ? new Employee[0] : employees;
    }
}
