/*
 * Shows how a client of the approval module submits a document with POST
 * /example/approvals/{docType}. The docType in the path selects one of the two annotated example
 * classes. Each listed file id is resolved to its stored attachment row under the same docId. The
 * request's template values are then merged with the title, the internal-approval flag and the
 * attachments into one attribute map. That map, the chosen annotation, the signed-in user and the
 * requested approval steps go to ApprovalService.submit, and its result becomes the response.
 */
package com.samsung.example;

import com.samsung.approval.ApprovalService;
import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.Approval;
import com.samsung.authentication.Account;
import com.samsung.example.entity.ExpenseReport;
import com.samsung.example.entity.LeaveRequest;
import com.samsung.resource.FileManagerException;
import com.samsung.resource.FileManagerService;
import com.samsung.resource.entity.AttachFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * README 예제: 결재 모듈을 쓰는 쪽이 문서를 상신하는 방법
 */
@RestController
@RequestMapping("/example/approvals")
public class ExampleApprovalController {

    final ApprovalService approvalService;
    final FileManagerService fileManagerService;

    public ExampleApprovalController(ApprovalService approvalService, FileManagerService fileManagerService) {
        this.approvalService = approvalService;
        this.fileManagerService = fileManagerService;
    }

    @PostMapping("/{docType}")
    public Approval submit(@PathVariable String docType, @RequestBody ExampleSubmitDto submitDto) {
        // Only ExpenseReport and LeaveRequest are searched, and each must carry @ApprovalDocument;
        // a docType neither declares ends in 404.
        ApprovalDocument approvalDocument = Stream.of(ExpenseReport.class, LeaveRequest.class)
                .map(type -> type.getAnnotation(ApprovalDocument.class))
                .filter(document -> document.docType().equals(docType))
                .findFirst()
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Unknown document type: " + docType));

        // The lookup uses the file id together with the request's docId, so an id stored under
        // another document also fails with a 404 FileManagerException.
        List<AttachFile> attachments = submitDto.getFileIds().stream().map(fileId -> {
            AttachFile attachFile = fileManagerService.getAttachFile(fileId, submitDto.getDocId());
            if (attachFile == null) {
                throw new FileManagerException("Cannot find file info: " + fileId);
            }
            return attachFile;
        }).toList();

        // The copy keeps the DTO's map unchanged. The three keys are put afterwards, so they
        // override template values of the same name.
        Map<String, Object> attribs = new HashMap<>(submitDto.getValues());
        attribs.put("title", submitDto.getTitle());
        attribs.put("internalApproval", approvalDocument.isInternalApproval());
        attribs.put("attachments", attachments);

        // The submitter is read from the security context, not from the request body.
        return approvalService.submit(docType, submitDto.getDocId(), submitDto.getTitle(), approvalDocument, null,
                submitDto.getComment(), Account.currentUser(), submitDto.getApprovalStepList(), attribs);
    }
}
