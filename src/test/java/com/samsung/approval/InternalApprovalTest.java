/*
 * Drives the internal approval flow end to end over HTTP. A LEAVE document is submitted and moved
 * through its approvers with the confirm, reject and cancel actions. Each user's boxes, the
 * document status, the step values and the lines printed by the example callbacks are checked as
 * the document moves. Other tests cover approver delegates saved before a submit, attachment
 * upload and download with access checks, and the admin list with its filters and paging. Every
 * test makes fresh document ids, so documents from other tests in the shared database do not
 * collide with its assertions.
 */
package com.samsung.approval;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class InternalApprovalTest extends ApprovalTestSupport {

    /**
     * The description is the action plus the user, e.g. "confirm by dave", so a test can find it
     * on the step afterwards. Any status other than 200 fails the test.
     */
    private void act(String user, String id, String action) throws Exception {
        call(user, post("/approval/internal-approvals/{id}/" + action, id).param("description", action + " by " + user))
                .andExpect(status().isOk());
    }

    /**
     * Follows one document from submit to completion, checking each user's boxes along the way.
     */
    @Test
    void internalApprovalGoesThroughTheBoxesToCompletion(CapturedOutput output) throws Exception {
        String docId = newDocId();
        // The path is alice drafting at 0, bob at 1, carol and dave in parallel at 2, and eve
        // notified at 3. The two steps at 2 only reach their owners after bob confirms.
        String id = submit("alice", "LEAVE", docId, List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1),
                step("carol", "PARALLEL_AGREEMENT", 2), step("dave", "PARALLEL_AGREEMENT", 2), step("eve", "NOTIFICATION", 3));

        assertThat(box("alice", "submit")).contains(id);
        // The drafter's own step never puts the document into her not-approve box, and carol's
        // step waits until sequence 1 is done.
        assertThat(box("alice", "not-approve")).doesNotContain(id);
        assertThat(box("bob", "not-approve")).contains(id);
        assertThat(box("carol", "not-approve")).doesNotContain(id);
        // The notification step sees the document in eve's notice box from the moment it is
        // submitted.
        assertThat(box("eve", "notice")).contains(id);

        act("bob", id, "confirm");
        assertThat(box("bob", "approved")).contains(id);
        assertThat(box("carol", "not-approve")).contains(id);
        assertThat(box("dave", "not-approve")).contains(id);

        act("carol", id, "confirm");
        // One confirm out of the two parallel steps leaves the document INPROCESS; it moves on
        // only after dave also confirms.
        assertThat(detail(id).get("docApprovalStatusCode").asText()).isEqualTo("INPROCESS");
        act("dave", id, "confirm");

        JsonNode approval = detail(id);
        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo("COMPLETED");
        // The body was rendered at submit from the title, so it holds the docType and docId as the
        // heading.
        assertThat(approval.get("body").asText()).contains("<h1>LEAVE " + docId + "</h1>");
        // The notification step ends with status 7 once the document completes, without eve
        // acting.
        assertThat(stepOf(approval, "eve").get("approvalStatus").asText()).isEqualTo("7");
        assertThat(stepOf(approval, "dave").get("description").asText()).isEqualTo("confirm by dave");
        // The example callback prints this line on completion, and the captured output is searched
        // for it.
        assertThat(output).contains("afterInternalApprovalCompleted LEAVE " + id);

        // steps by document and by approval, in sequence
        JsonNode byDoc = getJson("bob", "/approval/approval-steps/doc-id?docId={docId}", docId);
        assertThat(byDoc.findValuesAsText("approvalPersonId")).containsExactly("alice", "bob", "carol", "dave", "eve");
        // The query by approval request id must return exactly the same JSON as the query by
        // docId.
        assertThat(getJson("bob", "/approval/approval-steps/approval-request-id?approvalRequestId={id}", id)).isEqualTo(byDoc);

        // a second confirm on a finished document is refused with its message
        call("dave", post("/approval/internal-approvals/{id}/confirm", id).param("description", "again"))
                .andExpect(status().isBadRequest())
                .andExpect(result -> assertThat(result.getResolvedException()).hasMessage("결재 진행중 상태가 아닙니다."));

        // the internal detail only for its drafter or a person on its path
        assertThat(getJson("eve", "/approval/internal-approvals/{id}", id).get("approvalStepList")).hasSize(5);
        // frank is on no step, so the request still answers 200 but with an empty body, and json
        // turns that into null.
        assertThat(getJson("frank", "/approval/internal-approvals/{id}", id)).isNull();
    }

    /**
     * A reject by an approver and a cancel by the drafter each end a document.
     */
    @Test
    void rejectAndCancelEndTheDocument(CapturedOutput output) throws Exception {
        // Two separate documents: one for bob to reject, and one for alice to cancel while bob's
        // step is still open.
        String rejected = submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1), step("carol", "APPROVAL", 2));
        String cancelled = submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));

        act("bob", rejected, "reject");
        JsonNode approval = detail(rejected);
        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo("REJECTED");
        assertThat(stepOf(approval, "bob").get("approvalStepType").asText()).isEqualTo("REJECT");
        // The reject rewrites bob's step type to REJECT and its status to 2, and carol's later
        // step never reaches her box.
        assertThat(stepOf(approval, "bob").get("approvalStatus").asText()).isEqualTo("2");
        assertThat(box("carol", "not-approve")).doesNotContain(rejected);

        act("alice", cancelled, "cancel");
        approval = detail(cancelled);
        assertThat(approval.get("docApprovalStatusCode").asText()).isEqualTo("CANCELLED");
        assertThat(stepOf(approval, "alice").get("approvalStepType").asText()).isEqualTo("CANCEL");
        assertThat(box("bob", "not-approve")).doesNotContain(cancelled);
        // After the cancel, a confirm by the remaining approver is refused with 400.
        call("bob", post("/approval/internal-approvals/{id}/confirm", cancelled).param("description", "late"))
                .andExpect(status().isBadRequest());

        assertThat(output).contains("afterInternalApprovalReject LEAVE " + rejected, "afterInternalApprovalCancel LEAVE " + cancelled);
    }

    /**
     * A delegate saved by bob takes over bob's step when a document is submitted.
     */
    @Test
    void savedDelegateReplacesTheApproverOnSubmit() throws Exception {
        Map<String, String> delegate = Map.of("delegatorId", "dave", "delegatorName", "Dave Jung",
                "delegatorDeptName", "Legal", "startDate", "2026-01-01", "endDate", "2027-12-31");
        // Saving twice for bob keeps one record: the read returns the second start date, in
        // yyyyMMdd form without dashes.
        call("bob", postJson("/approval/approver-delegate", delegate)).andExpect(status().isOk());
        call("bob", postJson("/approval/approver-delegate", Map.of("delegatorId", "dave", "delegatorName", "Dave Jung",
                "startDate", "2026-02-01", "endDate", "2027-12-31"))).andExpect(status().isOk());
        JsonNode saved = getJson("bob", "/approval/approver-delegate");
        assertThat(saved.get("userId").asText()).isEqualTo("bob");
        assertThat(saved.get("startDate").asText()).isEqualTo("20260201");

        String id = submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));
        // At submit bob's step goes to dave, who keeps bob as originPersonId, so only dave's box
        // shows the document.
        JsonNode delegated = stepOf(detail(id), "dave");
        assertThat(delegated.get("originPersonId").asText()).isEqualTo("bob");
        assertThat(box("dave", "not-approve")).contains(id);
        assertThat(box("bob", "not-approve")).doesNotContain(id);

        call("bob", delete("/approval/approver-delegate")).andExpect(status().isOk());
        // After the delete the read has an empty body, and a new submit leaves bob on his own
        // step.
        assertThat(getJson("bob", "/approval/approver-delegate")).isNull();
        String next = submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));
        assertThat(stepOf(detail(next), "bob")).isNotNull();
    }

    /**
     * Two files are uploaded and attached, then read back singly and as a zip under the access
     * rules.
     */
    @Test
    void attachmentsDownloadOnlyForPeopleOnThePathOrAdmin() throws Exception {
        String docId = newDocId();
        // Both files go in one multipart request under the field name files.
        MvcResult upload = call("alice", multipart("/approval/approval-documents/{docId}/attachments", docId)
                .file(new MockMultipartFile("files", "plan.txt", "text/plain", "the plan".getBytes()))
                .file(new MockMultipartFile("files", "budget.csv", "text/csv", "a,b".getBytes())))
                .andExpect(status().isOk()).andReturn();
        // findValuesAsText collects every fileId in the response array in order, so fileIds.get(0)
        // is plan.txt.
        List<String> fileIds = objectMapper.readTree(upload.getResponse().getContentAsString()).findValuesAsText("fileId");
        submit("alice", "LEAVE", docId, fileIds, step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));

        call("bob", get("/approval/approval-documents/{docId}/attachments/{fileId}", docId, fileIds.get(0)))
                .andExpect(status().isOk())
                .andExpect(result -> assertThat(result.getResponse().getContentAsString()).isEqualTo("the plan"))
                .andExpect(result -> assertThat(result.getResponse().getHeader("Content-Disposition")).contains("plan.txt"));

        // Repeating the fileIds parameter downloads several files as one zip. Its entries keep the
        // original names in the order requested.
        byte[] zip = call("admin", get("/approval/approval-documents/{docId}/attachments", docId)
                .param("fileIds", fileIds.toArray(String[]::new)).param("zipFileName", "all"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        assertThat(names).containsExactly("plan.txt", "budget.csv");

        // frank is not on the path and is not admin, so both the single download and the zip
        // download are refused with 403.
        call("frank", get("/approval/approval-documents/{docId}/attachments/{fileId}", docId, fileIds.get(0)))
                .andExpect(status().isForbidden());
        call("frank", get("/approval/approval-documents/{docId}/attachments", docId).param("fileIds", fileIds.get(0)))
                .andExpect(status().isForbidden());
        // An unknown fileId gives 404 even for someone on the path.
        call("bob", get("/approval/approval-documents/{docId}/attachments/{fileId}", docId, "missing"))
                .andExpect(status().isNotFound());
    }

    /**
     * Lists the document types and filters the admin list by type, dates, status and sync state.
     */
    @Test
    void docTypesAndTheAdminListWithItsFilters() throws Exception {
        JsonNode docTypes = getJson("alice", "/approval/approval-doc-types");
        assertThat(docTypes.findValuesAsText("docType")).contains("EXPENSE", "LEAVE");

        String id = submit("alice", "LEAVE", newDocId(), List.of(), step("alice", "DRAFTING", 0), step("bob", "APPROVAL", 1));
        // Today's ISO date is used as both start and end, so the document submitted just now falls
        // inside the range.
        String today = LocalDate.now().toString();
        assertThat(getJson("admin", "/approval/approval-with-paging?pageSize=100").findValuesAsText("approvalRequestId")).contains(id);
        assertThat(getJson("admin", "/approval/approval-with-paging?pageSize=100&approvalType=Internal&docType=LEAVE&startDate={d}&endDate={d}&approvalStatus=INPROCESS&syncStatus=Success", today, today)
                .findValuesAsText("approvalRequestId")).contains(id);
        // The other approval type leaves out this internal document, and an end date of yesterday
        // leaves it out as well.
        assertThat(getJson("admin", "/approval/approval-with-paging?approvalType=Knox&pageSize=100").findValuesAsText("approvalRequestId")).doesNotContain(id);
        assertThat(getJson("admin", "/approval/approval-with-paging?endDate={d}", LocalDate.now().minusDays(1).toString()).findValuesAsText("approvalRequestId")).doesNotContain(id);
        // With one row per page, page 2 still holds one row and totalCount is above 1, so
        // totalCount counts all matches rather than just the page.
        JsonNode page = getJson("admin", "/approval/approval-with-paging?pageSize=1&pageIndex=2");
        assertThat(page.get("list")).hasSize(1);
        assertThat(page.get("totalCount").asInt()).isGreaterThan(1);
    }
}
