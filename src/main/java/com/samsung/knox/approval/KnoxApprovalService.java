/*
 * Calls the remote approval system's REST API through the shared RestTemplate. Each call first
 * resolves a base URL from the property knox.url.<locale>, with null mapped to KR. Each request
 * then goes to a path under /approvals. submit sends a multipart request, and getStatus posts a
 * list of document ids to read back their revisions. getDetail and getContent fetch one document
 * by apInfId.
 */
package com.samsung.knox.approval;

import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalStatus;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Knox 결재 시스템 API를 호출합니다. 서버 로캘(KR, GB, US)마다 주소가 다르며, null은 KR입니다.
 */
@Service
public class KnoxApprovalService {

    private final RestTemplate restTemplate;
    private final Environment environment;

    public KnoxApprovalService(RestTemplate restTemplate, Environment environment) {
        this.restTemplate = restTemplate;
        this.environment = environment;
    }

    private String knoxUrl(String serverLocale) {
        // getRequiredProperty throws IllegalStateException when no URL is set for the locale, e.g.
        // for knox.url.FR.
        return environment.getRequiredProperty("knox.url." + (serverLocale == null ? "KR" : serverLocale));
    }

    /**
     * Sends the request as JSON with each attachment under its own file name.
     */
    public void submit(KnoxApproval knoxApproval, List<Resource> attachments, String serverLocale) {
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // Wrapping the DTO in an HttpEntity with its own JSON header makes this part go out as
        // application/json inside the multipart body.
        body.add("request", new HttpEntity<>(knoxApproval, jsonHeaders));
        for (Resource attachment : attachments) {
            // All attachments share the part name files; each Resource's getFilename becomes the
            // part's file name, which is how ResourceAdaptor passes on the original name.
            body.add("files", attachment);
        }
        // The response body is read as text and dropped; HTTP error statuses surface as
        // RestTemplate exceptions.
        restTemplate.postForObject(knoxUrl(serverLocale) + "/approvals", body, String.class);
    }

    public List<KnoxApprovalStatus> getStatus(List<KnoxApprovalStatus> statusList, String serverLocale) {
        // The returned array is wrapped in a fixed-size list view.
        return Arrays.asList(restTemplate.postForObject(knoxUrl(serverLocale) + "/approvals/status", statusList, KnoxApprovalStatus[].class));
    }

    public KnoxApproval getDetail(String apInfId, String serverLocale) {
        // RestTemplate expands and encodes {apInfId} from the trailing argument.
        return restTemplate.getForObject(knoxUrl(serverLocale) + "/approvals/{apInfId}", KnoxApproval.class, apInfId);
    }

    public KnoxApproval getContent(String apInfId, String serverLocale) {
        return restTemplate.getForObject(knoxUrl(serverLocale) + "/approvals/{apInfId}/content", KnoxApproval.class, apInfId);
    }
}
