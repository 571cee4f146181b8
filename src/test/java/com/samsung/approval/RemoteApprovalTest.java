/*
 * Tests documents sent to the remote approval server and the syncing of their state back. The mock
 * REST server plays the remote side. Helpers register answers for employee lookups, the status
 * list, the document detail and its content; submitRemote wraps a submit so its single POST is
 * used up and later expectations start clean. The tests cover default paths and required approvers
 * that validate a submit, the outgoing request and its rollback, syncs with proxies and faults,
 * and each end status. The example interceptor is a Mockito spy so that a callback can be made to
 * throw.
 */
package com.samsung.approval;

import com.fasterxml.jackson.databind.JsonNode;
import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.authentication.Account;
import com.samsung.example.ExampleApprovalInterceptor;
import com.samsung.example.entity.ExpenseReport;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.test.context.support.WithUserDetails;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.web.client.ExpectedCount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class RemoteApprovalTest extends ApprovalTestSupport {

    @Autowired
    private ApprovalService approvalService;
    @MockitoSpyBean
    private ExampleApprovalInterceptor interceptor;

    /**
     * manyTimes lets the application call the same path again and again, e.g. looking up one
     * employee for several rules in one request.
     */
    private void knoxAnswers(String path, Object body) throws Exception {
        knox.expect(ExpectedCount.manyTimes(), requestTo(KNOX + path))
                .andRespond(withSuccess(objectMapper.writeValueAsString(body), MediaType.APPLICATION_JSON));
    }

    /**
     * Registers the employee lookup for one id with a name and department built from that id.
     */
    private void employee(String epId, String status) throws Exception {
        // ghost gets an empty list, i.e. no employee record. The path listing then shows status N,
        // and a sync that needs ghost as an original approver fails.
        knoxAnswers("/employees?epId=" + epId, epId.equals("ghost") ? List.of() : List.of(Map.of("epId", epId,
                "fullName", epId + " name", "departmentName", epId + " dept", "employeeStatus", status)));
    }

    private String submitRemote(Map<?, ?>... steps) throws Exception {
        // Resetting before the submit makes its single POST the only expectation. Resetting
        // afterwards lets each test register its sync answers from scratch.
        knox.reset();
        knox.expect(requestTo(KNOX + "/approvals")).andRespond(withSuccess());
        String id = submit("alice", "EXPENSE", newDocId(), List.of(), steps);
        knox.reset();
        return id;
    }

    private static Map<String, Object> knoxStep(String epId, String role, int seq, String stats, String actPrssDt) {
        // seq is sent as a string, and every step gets the same docArvDt.
        Map<String, Object> step = new HashMap<>(Map.of("epId", epId, "name", epId, "role", role, "seq", String.valueOf(seq),
                "aplnStatsCode", stats, "docArvDt", "20261218090000"));
        // actPrssDt is set only when it is given, so a step can stay without it, as carol's does
        // in the end-status test.
        if (actPrssDt != null) {
            step.put("actPrssDt", actPrssDt);
        }
        return step;
    }

    /**
     * Registers the two answers a sync reads for one document: its change number, then its full
     * detail with steps.
     */
    private void knoxDocument(String id, String docChgNum, String status, List<Map<String, Object>> steps) throws Exception {
        // The docChgNum given here is what the tests later find as the document's revision, e.g. 4
        // gives revision 4.
        knoxAnswers("/approvals/status", List.of(Map.of("apInfId", id, "docChgNum", docChgNum)));
        knoxAnswers("/approvals/" + id, Map.of("apInfId", id, "status", status, "timeZone", "GMT+9", "aplns", steps));
    }

    /**
     * Admin-managed default path entries and required approvers reject a LEAVE submit that misses
     * any of them.
     */
    @Test
    void defaultPathAndRequiredApproversRuleTheSubmit() throws Exception {
        employee("bob", "B");
        employee("frank", "V");
        employee("carol", "B");
        employee("ghost", null);
        employee("dave", "B");
        employee("eve", "B");
        try {
            // As admin, sets the default LEAVE path: bob and dave in office, frank with status V,
            // and ghost with no record.
            call("admin", postJson("/approval/dynamic-approval-paths/LEAVE", List.of(
                    Map.of("userId", "bob", "approvalStepType", "APPROVAL"), Map.of("userId", "frank", "approvalStepType", "APPROVAL"),
                    Map.of("userId", "ghost", "approvalStepType", "AGREEMENT"), Map.of("userId", "dave", "approvalStepType", "AGREEMENT")))).andExpect(status().isOk());
            JsonNode path = getJson("admin", "/approval/dynamic-approval-paths/LEAVE");
            assertThat(values(path, "userId")).containsExactly("bob", "frank", "ghost", "dave");
            // The statuses come from the employee lookups, in path order; ghost, with no record,
            // shows N.
            assertThat(values(path, "employeeStatus")).containsExactly("B", "V", "N", "B");
            assertThat(path.get(1).get("employeeStatusTxt").asText()).isEqualTo("Leave of absence");
            assertThat(path.get(0).get("user").get("userName").asText()).isEqualTo("bob name");
            assertThat(path.get(0).get("firstRegrId").asText()).isEqualTo("admin");
            assertThat(getJson("admin", "/approval/dynamic-approval-paths/LEAVE/check-exists/frank").asBoolean()).isTrue();
            assertThat(getJson("admin", "/approval/dynamic-approval-paths/LEAVE/check-exists/eve").asBoolean()).isFalse();
            // Only bob and dave come back as in office, leaving out frank (V) and ghost (N).
            assertThat(values(getJson("admin", "/approval/dynamic-approval-paths/LEAVE/in-office"), "userId")).containsExactly("bob", "dave");

            call("admin", postJson("/approval/required-approval-users/LEAVE", List.of(Map.of("userId", "carol"), Map.of("userId", "eve")))).andExpect(status().isOk());
            assertThat(getJson("admin", "/approval/required-approval-users/LEAVE").findValuesAsText("employeeStatus")).containsExactly("B", "B");

            Map<String, Object> body = new HashMap<>(Map.of("docId", newDocId(), "title", "rules"));
            // every in-office user of the default path is needed, not only the last one
            body.put("approvalStepList", List.of(step("alice", "DRAFTING", 0), step("carol", "APPROVAL", 1), step("eve", "APPROVAL", 2),
                    step("dave", "AGREEMENT", 3)));
            // The submit is refused with 400 and the default path message because bob is missing,
            // even though dave is on it.
            call("alice", postJson("/example/approvals/LEAVE", body)).andExpect(status().isBadRequest())
                    .andExpect(result -> assertThat(result.getResolvedException()).hasMessage("기본 결재 경로 오류."));
            // and every required approver, not only the first one
            body.put("approvalStepList", List.of(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1), step("carol", "AGREEMENT", 2),
                    step("dave", "AGREEMENT", 3)));
            call("alice", postJson("/example/approvals/LEAVE", body)).andExpect(status().isBadRequest())
                    .andExpect(result -> assertThat(result.getResolvedException()).hasMessage("필수 결재자 결재 경로 오류."));
            // The accepted path has bob and dave from the default path and carol and eve as
            // required approvers. frank and ghost can be left out.
            submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1), step("carol", "AGREEMENT", 2),
                    step("eve", "AGREEMENT", 3), step("dave", "AGREEMENT", 4));
        } finally {
            // Both lists are emptied in finally so these rules never affect other tests that
            // submit LEAVE, even when an assertion fails.
            call("admin", postJson("/approval/dynamic-approval-paths/LEAVE", List.of()));
            call("admin", postJson("/approval/required-approval-users/LEAVE", List.of()));
        }
    }

    /**
     * A remote submit sends the body and attachments in one request, and a remote failure leaves
     * nothing saved.
     */
    @Test
    void remoteSubmitSendsTheBodyAndAttachmentsOrRollsBack() throws Exception {
        String docId = newDocId();
        // The upload response is an array, and the fileId of its first element is attached to the
        // submit.
        String fileId = objectMapper.readTree(call("alice", multipart("/approval/approval-documents/{docId}/attachments", docId)
                        .file(new MockMultipartFile("files", "receipt.pdf", "application/pdf", "%PDF".getBytes())))
                .andReturn().getResponse().getContentAsString()).get(0).get("fileId").asText();
        AtomicReference<String> sent = new AtomicReference<>();
        // The outgoing body is captured as the request passes, so its contents can be searched
        // after the submit.
        knox.expect(requestTo(KNOX + "/approvals")).andExpect(method(HttpMethod.POST))
                .andExpect(request -> sent.set(((MockClientHttpRequest) request).getBodyAsString()))
                .andRespond(withSuccess());

        String id = submit("alice", "EXPENSE", docId, List.of(fileId), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));

        Instant drafted = OffsetDateTime.parse(detail(id).get("draftDatetime").asText()).toInstant();
        // sbmDt is the draft time in GMT+9 as yyyyMMddHHmmss, e.g. a draft at 01:00:00 UTC is sent
        // as 10:00:00 on the same day.
        String sbmDt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.ofHours(9)).format(drafted);
        assertThat(sent.get()).contains("filename=\"receipt.pdf\"", "%PDF", "\"apInfId\":\"" + id + "\"",
                "\"sbmDt\":\"" + sbmDt + "\"", "\"timeZone\":\"GMT+9\"", "multipart/related", "\"role\":\"1\"");

        knox.reset();
        // Against a failing remote server the submit answers 502, and no document titled fails
        // shows up in the admin list, so the local save was undone.
        knox.expect(requestTo(KNOX + "/approvals")).andRespond(withServerError());
        Map<String, Object> body = Map.of("docId", newDocId(), "title", "fails",
                "approvalStepList", List.of(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1)));
        call("alice", postJson("/example/approvals/EXPENSE", body)).andExpect(status().isBadGateway());
        assertThat(getJson("admin", "/approval/approval-with-paging?pageSize=100").findValuesAsText("docTitle")).doesNotContain("fails");
    }

    /**
     * Calls the service directly, with no extra data, as the user set by WithUserDetails.
     */
    @Test
    @WithUserDetails("alice")
    void submitWithoutExtraDataGoesToTheRemoteServer() throws Exception {
        knox.expect(requestTo(KNOX + "/approvals")).andRespond(withSuccess());
        List<ApprovalStep> steps = List.of(objectMapper.convertValue(step("alice", "DRAFTING", 0), ApprovalStep.class),
                objectMapper.convertValue(step("bob", "APPROVAL", 1), ApprovalStep.class));

        // The extra-data argument is null, and the current user comes from the security context
        // that WithUserDetails sets up.
        Approval approval = approvalService.submit("EXPENSE", newDocId(), "no extra data", ExpenseReport.class.getAnnotation(ApprovalDocument.class),
                null, "please", Account.currentUser(), steps);

        // verify fails unless the single expected POST to the remote server was made.
        knox.verify();
        assertThat(approval.isInternalApproval()).isFalse();
    }

    /**
     * One sync brings in the status, the change number, a changed body, a proxy approver and the
     * end of a notification step.
     */
    @Test
    void syncBringsStatusStepsBodyAndProxyApprover(CapturedOutput output) throws Exception {
        String id = submitRemote(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1), step("carol", "APPROVAL", 2), step("eve", "NOTIFICATION", 3));
        // dave acts at seq 1 as proxy for bob. After the sync dave replaces bob in the step list,
        // with bob as origin and bob's name from the employee lookup.
        Map<String, Object> proxy = knoxStep("dave", "1", 1, "1", "20261218123005");
        proxy.putAll(Map.of("prxAprYn", "Y", "dlgAprEpid", "bob"));
        Map<String, Object> modifier = knoxStep("carol", "1", 2, "1", "20261218130000");
        // carol's step carries the content-modified flag, and the content answer below provides
        // the body that the sync stores.
        modifier.put("contentsMdfyActYn", "Y");
        // The remote document has status 2 and change number 4; eve's notification step has role 9
        // and code 0.
        knoxDocument(id, "4", "2", List.of(knoxStep("alice", "0", 0, "1", "20261218090000"), proxy, modifier,
                knoxStep("eve", "9", 3, "0", "20261218130000")));
        knoxAnswers("/approvals/" + id + "/content", Map.of("apInfId", id, "contents", "<html>changed</html>"));
        employee("bob", "B");

        assertThat(getJson("admin", "/approval/sync/approval-documents/{id}", id).asBoolean()).isTrue();

        JsonNode approval = detail(id);
        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo("COMPLETED");
        assertThat(approval.get("revision").asText()).isEqualTo("4");
        assertThat(approval.get("body").asText()).isEqualTo("<html>changed</html>");
        assertThat(approval.get("finishDate").isNull()).isFalse();
        assertThat(values(approval.get("approvalStepList"), "approvalPersonId")).containsExactly("alice", "dave", "carol", "eve");
        JsonNode proxied = stepOf(approval, "dave");
        assertThat(proxied.get("originPersonId").asText()).isEqualTo("bob");
        assertThat(proxied.get("originPersonName").asText()).isEqualTo("bob name");
        assertThat(proxied.get("delegated").asBoolean()).isTrue();
        // actPrssDt 12:30:05 in the document's GMT+9 zone is stored as 03:30:05 UTC.
        assertThat(OffsetDateTime.parse(proxied.get("finishDate").asText()).toInstant()).isEqualTo(Instant.parse("2026-12-18T03:30:05Z"));
        assertThat(stepOf(approval, "eve").get("approvalStatus").asText()).isEqualTo("7");
        assertThat(output).contains("afterComplete EXPENSE " + id);

        // With the same change number, a second sync reports false.
        assertThat(getJson("admin", "/approval/sync/approval-documents/{id}", id).asBoolean()).isFalse();
    }

    /**
     * A failed sync marks the document faulted and records an event, both when data is missing and
     * when the server fails.
     */
    @Test
    void syncFailureMarksTheDocumentFaultedWithAnEvent() throws Exception {
        // The proxy step names ghost as the original approver, and ghost's lookup finds no
        // employee, so the sync cannot complete.
        String unknownOriginal = submitRemote(step("alice", "DRAFTING", 0), step("ghost", "APPROVAL", 1));
        Map<String, Object> proxy = knoxStep("bob", "1", 1, "1", "20261218123005");
        proxy.putAll(Map.of("prxAprYn", "Y", "dlgAprEpid", "ghost"));
        knoxDocument(unknownOriginal, "1", "2", List.of(knoxStep("alice", "0", 0, "1", "20261218090000"), proxy));
        employee("ghost", null);

        assertThat(getJson("admin", "/approval/sync/approval-documents/{id}", unknownOriginal).asBoolean()).isFalse();
        JsonNode approval = detail(unknownOriginal);
        assertThat(approval.get("approvalFault").asBoolean()).isTrue();
        // The failed sync leaves the status at INPROCESS, sets approvalFault and records an event
        // naming ghost; the Fail filter then lists the document.
        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo("INPROCESS");
        assertThat(approval.get("approvalEventList").get(0).get("eventMessage").asText()).contains("ghost");
        assertThat(getJson("admin", "/approval/approval-with-paging?syncStatus=Fail&pageSize=100").findValuesAsText("approvalRequestId")).contains(unknownOriginal);

        String serverError = submitRemote(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));
        knoxAnswers("/approvals/status", List.of(Map.of("apInfId", serverError, "docChgNum", "1")));
        // Here the status list answers, but the document fetch returns 500 with a body. The stored
        // event keeps 500 as its code and the body as its message.
        knox.expect(requestTo(KNOX + "/approvals/" + serverError)).andRespond(withServerError().body("remote down"));
        assertThat(getJson("admin", "/approval/sync/approval-documents/{id}", serverError).asBoolean()).isFalse();
        JsonNode event = detail(serverError).get("approvalEventList").get(0);
        assertThat(event.get("eventCode").asInt()).isEqualTo(500);
        assertThat(event.get("eventMessage").asText()).isEqualTo("remote down");
    }

    /**
     * Polls because the sync of all documents can finish after its request returns. It checks the
     * detail every 100 ms, up to 50 times (about 5 seconds), and returns the last detail whether
     * or not the predicate held.
     */
    private JsonNode syncAll(String id, Predicate<JsonNode> done) throws Exception {
        call("admin", get("/approval/sync/approval-documents")).andExpect(status().isOk());
        JsonNode approval = detail(id);
        for (int wait = 0; wait < 50 && !done.test(approval); wait++) {
            Thread.sleep(100);
            approval = detail(id);
        }
        return approval;
    }

    /**
     * A callback that throws during the sync of all documents keeps none of that sync's step
     * writes.
     */
    @Test
    void failedSyncOfAllDocumentsKeepsNoneOfItsWrites() throws Exception {
        String id = submitRemote(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));
        knoxDocument(id, "1", "2", List.of(knoxStep("alice", "0", 0, "1", "20261218090000"), knoxStep("bob", "1", 1, "1", "20261218100000")));
        // The spy throws from afterComplete, so the sync fails after the remote data has already
        // been read.
        doThrow(new IllegalStateException("after complete failed")).when(interceptor).afterComplete(any());

        JsonNode approval = syncAll(id, document -> document.get("approvalFault").asBoolean());

        assertThat(approval.get("approvalFault").asBoolean()).isTrue();
        assertThat(approval.get("approvalEventList").get(0).get("eventMessage").asText()).isEqualTo("after complete failed");
        // bob's step still has status 0, so the step writes of the failed sync were not kept; only
        // the fault and its event remain.
        assertThat(stepOf(approval, "bob").get("approvalStatus").asText()).isEqualTo("0");
    }

    /**
     * Each remote end status maps to a document status and to the matching callback line in the
     * output.
     */
    @ParameterizedTest
    @CsvSource({"3, REJECTED, afterReject", "4, CANCELLED, afterCancel", "5, ARBITRARY, afterArbitrary", "6, EX_POST_COMPLETED, afterExPostComplete"})
    void syncOfAllDocumentsEndsEachOutcome(String status, String docStatus, String event, CapturedOutput output) throws Exception {
        // carol's EX_POST_APPROVAL step is left unprocessed, with code 0 and no actPrssDt.
        String id = submitRemote(step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1), step("carol", "EX_POST_APPROVAL", 2));
        knoxDocument(id, "1", status, List.of(knoxStep("alice", "0", 0, "1", "20261218090000"),
                knoxStep("bob", "1", 1, "1", "20261218100000"), knoxStep("carol", "3", 2, "0", null)));

        // Waits until the revision equals the remote change number 1, which shows the sync has
        // stored the document.
        JsonNode approval = syncAll(id, document -> document.get("revision").asText().equals("1"));

        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo(docStatus);
        assertThat(approval.get("finishDate").isNull()).isFalse();
        assertThat(output).contains(event + " EXPENSE " + id);
        // For the remote cancel status 4, the drafter's step is also rewritten to CANCEL with
        // status 9.
        if ("4".equals(status)) {
            assertThat(stepOf(approval, "alice").get("approvalStatus").asText()).isEqualTo("9");
            assertThat(stepOf(approval, "alice").get("approvalStepType").asText()).isEqualTo("CANCEL");
        }
    }
}
