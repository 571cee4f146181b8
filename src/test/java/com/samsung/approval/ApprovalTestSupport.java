/*
 * Base for the approval integration tests. It boots the whole Spring application with MockMvc on
 * an in-memory H2 database and captures console output. Before each test it binds a mock REST
 * server to the application's RestTemplate, so outgoing calls to the remote approval server are
 * answered from expectations. The helpers sign requests with HTTP Basic for a user name, turn
 * response bodies into JSON, build approval steps, submit documents through the example endpoint,
 * and read boxes and details back.
 */
package com.samsung.approval;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The whole service on an in-memory database, signed in with the accounts of stubs/accounts.yml;
 * the remote approval server is replaced at the HTTP level on the real RestTemplate.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:h2:mem:approval;DB_CLOSE_DELAY=-1",
        "file.storage-path=target/test-files"})
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
public abstract class ApprovalTestSupport {

    // Base URL that the mock server's expectations are built from; a request to any other host
    // matches none of them.
    protected static final String KNOX = "http://localhost:8090";

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected ObjectMapper objectMapper;
    @Autowired
    private RestTemplate restTemplate;

    protected MockRestServiceServer knox;

    @BeforeEach
    void bindKnox() {
        // Binding again for each test gives a fresh mock server with no leftover expectations.
        // ignoreExpectOrder lets the application make the expected calls in any order.
        knox = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
    }

    protected static String newDocId() {
        return "DOC-" + UUID.randomUUID();
    }

    protected ResultActions call(String user, MockHttpServletRequestBuilder request) throws Exception {
        // The user name picks the account; the password is always the literal password.
        return mockMvc.perform(request.with(httpBasic(user, "password")));
    }

    protected JsonNode json(String user, MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the test here. An empty body, as returned when a lookup
        // finds nothing, gives null instead of a JSON node.
        String body = call(user, request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return body.isEmpty() ? null : objectMapper.readTree(body);
    }

    protected JsonNode getJson(String user, String url, Object... vars) throws Exception {
        return json(user, get(url, vars));
    }

    protected MockHttpServletRequestBuilder postJson(String url, Object body, Object... vars) throws Exception {
        return post(url, vars).contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body));
    }

    protected static Map<String, Object> step(String person, String type, int sequence) {
        // Returns a mutable copy so a caller can add or change keys. The person id and the person
        // name are the same string, e.g. step("bob", "APPROVAL", 1) names bob for both.
        return new HashMap<>(Map.of("approvalPersonId", person, "approvalPersonName", person,
                "approvalStepType", type, "approvalStepSequence", sequence));
    }

    /**
     * Submits a document of the README example (LEAVE is internal, EXPENSE goes to the remote
     * server) and returns its approval request id.
     */
    protected String submit(String user, String docType, String docId, List<String> fileIds, Map<?, ?>... steps) throws Exception {
        // One values map carries the fields for both document types, so the same body serves LEAVE
        // and EXPENSE. The title is docType plus docId, e.g. LEAVE DOC-…, which the tests later
        // find in rendered bodies.
        Map<String, Object> body = Map.of("docId", docId, "comment", "please", "title", docType + " " + docId,
                "values", Map.of("from", "2027-01-03", "to", "2027-01-05", "reason", "rest", "items", List.of(), "total", 0),
                "fileIds", fileIds, "approvalStepList", List.of(steps));
        // The varargs steps become approvalStepList in the order they are given.
        return json(user, postJson("/example/approvals/{docType}", body, docType)).get("approvalRequestId").asText();
    }

    protected List<String> box(String user, String box) throws Exception {
        // A page size of 100 keeps the documents a test just submitted on the single page that is
        // read.
        return values(getJson(user, "/approval/internal-approvals/" + box + "?pageSize=100").get("list"), "approvalRequestId");
    }

    protected static List<String> values(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // An item without the field makes get return null, so asText throws NullPointerException.
        array.forEach(item -> values.add(item.get(field).asText()));
        return values;
    }

    protected static JsonNode stepOf(JsonNode approval, String person) {
        for (JsonNode step : approval.get("approvalStepList")) {
            if (person.equals(step.get("approvalPersonId").asText())) {
                return step;
            }
        }
        // Gives null when no step belongs to that person; the first matching step wins.
        return null;
    }

    protected JsonNode detail(String approvalRequestId) throws Exception {
        // Always reads as admin, whichever user created the document.
        return getJson("admin", "/approval/{id}", approvalRequestId);
    }
}
