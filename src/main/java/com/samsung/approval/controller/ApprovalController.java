package com.samsung.approval.controller;

import com.samsung.approval.ApprovalEventService;
import com.samsung.approval.ApprovalService;
import com.samsung.approval.dto.DefaultApprovalSearchDto;
import com.samsung.approval.dto.InternalApprovalSearchDto;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalDocType;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.entity.ApproverDelegate;
import com.samsung.approval.entity.DynamicApprovalPath;
import com.samsung.approval.entity.InternalApproval;
import com.samsung.approval.entity.RequiredApprovalUser;
import com.samsung.authentication.Account;
import com.samsung.core.entity.PagingResult;
import com.samsung.core.exception.AuthorizationException;
import com.samsung.resource.FileManagerException;
import com.samsung.resource.FileManagerService;
import com.samsung.resource.entity.AttachFile;
import com.samsung.user.entity.User;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 결재 관련 서비스를 제공합니다.
 */
@RestController
@RequestMapping("/approval")
public class ApprovalController {
    private static final Logger log = LogManager.getLogger(ApprovalController.class);

    final ApprovalService approvalService;
    final ApprovalEventService approvalEventService;
    final FileManagerService fileManagerService;
    final ApprovalManager approvalManager;

    public ApprovalController(ApprovalService approvalService, ApprovalEventService approvalEventService, FileManagerService fileManagerService, ApprovalManager approvalManager) {
        this.approvalService = approvalService;
        this.approvalEventService = approvalEventService;
        this.fileManagerService = fileManagerService;
        this.approvalManager = approvalManager;
    }

    /**
     * 문서에 대한 결재 경로를 조회합니다.
     *
     * @param docId 문서 ID
     * @return ApprovalStep 객체 리스트
     */
    @Operation(summary = "문서 번호를 이용한 결재 경로 조회")
    @GetMapping("/approval-steps/doc-id")
    public List<ApprovalStep> getApprovalStepByDocId(@Parameter(description = "문서 ID") @RequestParam String docId) {
        return approvalService.getApprovalStepByDocId(docId);
    }

    /**
     * 결재에 대한 결재 경로를 조회합니다.
     *
     * @param approvalRequestId 결재 ID
     * @return ApprovalStep 객체 리스트
     */
    @Operation(summary = "결재 ID를 이용한 결재 경로 조회")
    @GetMapping("/approval-steps/approval-request-id")
    public List<ApprovalStep> getApprovalStepByApprovalRequestId(@Parameter(description = "문서 ID") @RequestParam String approvalRequestId) {
        return approvalService.getApprovalStepByApprovalRequestId(approvalRequestId);
    }

    /**
     * 결재 문서에 대한 첨부파일을 저장합니다.
     *
     * @param docId 문서 ID
     * @param files 첨부파일
     * @return 첨부파일 객체 리스트
     * @see AttachFile
     */
    @Operation(summary = "결재 첨부 저장")
    @PostMapping("/approval-documents/{docId}/attachments")
    public List<AttachFile> saveAttachFile(@Parameter(description = "결재문서번호") @PathVariable String docId,
                                           @Parameter(description = "첨부파일") @RequestParam MultipartFile[] files) {
        return this.fileManagerService.save(docId, docId, Arrays.asList(files));
    }

    /**
     * 결재 문서에 대한 첨부파일을 다운로드 합니다.
     *
     * @param fileId  fileId
     * @param docId   문서 ID
     * @param request HttpServletRequest
     * @return ResponseEntity Resource
     */
    @Operation(summary = "결재 첨부 파일 다운로드")
    @GetMapping("/approval-documents/{docId}/attachments/{fileId}")
    public ResponseEntity<Resource> getAttachFile(@Parameter(description = "문서 ID") @PathVariable String docId
            , @Parameter(description = "fileId") @PathVariable String fileId
            , HttpServletRequest request) {
        long startTime = System.nanoTime();

        // 결재 문서 권한 체크
        List<ApprovalStep> approvalStepList = approvalService.getApprovalStepByDocId(docId);
        User user = Account.currentUser();
        boolean isDownloadAuth = Objects.requireNonNull(Account.currentUser()).isSystemAdminUser()
                || approvalStepList.stream().anyMatch(approvalStep -> approvalStep.getApprovalPersonId().equals(Objects.requireNonNull(user).getUserId()));
        if (!isDownloadAuth) {
            throw new AuthorizationException("파일 다운로드 권한이 없습니다.");
        }
        AttachFile attachFile = this.fileManagerService.getAttachFile(fileId, docId);
        if (attachFile == null) {
            throw new FileManagerException("Cannot find file info: " + fileId);
        }
        Resource resource = this.fileManagerService.getResource(attachFile.getFileExtensionName());

        String contentType = attachFile.getFileMimeTypeName();
        if (StringUtils.isBlank(contentType)) {
            contentType = "application/octet-stream";
        }

        String fileName = attachFile.getFileName();
        String encodeFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        this.fileManagerService.saveFileDownloadLog(fileName, startTime, request);

        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header("Content-Transfer-Encoding", "binary")
                .header("Content-Disposition", "attachment; filename=\"" + encodeFileName + "\"")
                .body(resource);
    }

    @Operation(summary = "결재 첨부 멀티 파일 다운로드")
    @GetMapping("/approval-documents/{docId}/attachments")
    public ResponseEntity<ByteArrayResource> downloadMultiFile(@Parameter(description = "문서 ID", required = true) @PathVariable String docId,
                                                               @Parameter(description = "File IDs", required = true) @RequestParam String[] fileIds,
                                                               @Parameter(description = "zip 파일명") @RequestParam(required = false) String zipFileName,
                                                               HttpServletRequest request) {
        long startTime = System.nanoTime();

        // 결재 문서 권한 체크
        List<ApprovalStep> approvalStepList = approvalService.getApprovalStepByDocId(docId);
        User user = Account.currentUser();
        boolean isDownloadAuth = Objects.requireNonNull(Account.currentUser()).isSystemAdminUser()
                || approvalStepList.stream().anyMatch(approvalStep -> approvalStep.getApprovalPersonId().equals(Objects.requireNonNull(user).getUserId()));
        if (!isDownloadAuth) {
            throw new AuthorizationException("파일 다운로드 권한이 없습니다.");
        }
        if (StringUtils.isBlank(zipFileName)) {
            zipFileName = docId;
        }
        String fileName = URLEncoder.encode(zipFileName, StandardCharsets.UTF_8).replace("+", "%20");
        this.fileManagerService.saveFileDownloadLog(zipFileName, startTime, request);
        ByteArrayResource baResource = fileManagerService.getByteArrayResource(fileIds, docId);

        return ResponseEntity.ok()
                .contentLength(baResource.contentLength())
                .contentType(MediaType.parseMediaType("application/zip"))
                .header("Content-Transfer-Encoding", "binary")
                .header("Content-Disposition", "attachment; filename=\"" + fileName + ".zip\";")
                .body(baResource);
    }

    /**
     * 시스템의 결재 문서(양식) 종류를 조회합니다.
     *
     * @return List<ApprovalDocType> 객체 리스트
     */
    @Operation(summary = "시스템 전체 결재 문서 조회")
    @GetMapping("/approval-doc-types")
    public List<ApprovalDocType> getApprovalDocType() {
        return approvalManager.getDocTypeList();
    }

    /**
     * 결재 문서 리스트를 페이징으로 조회 합니다.
     *
     * @param approvalSearchDto 결재 문서 리스트 페이징 조회시 파라미터 DTO
     * @return PagingResult<Approval> PagingResult Entity
     */
    @Operation(summary = "시스템 전체 결재 목록 조회(페이징)")
    @GetMapping("/approval-with-paging")
    public PagingResult<Approval> getApprovalPagingList(@ModelAttribute DefaultApprovalSearchDto approvalSearchDto) {
        return this.approvalService.getApprovalPagingList(approvalSearchDto);
    }

    /**
     * 결재 문서에 대한 상세 정보를 조회합니다.<br/>
     * 결재 문서에 대한 결재 리스트, 이벤트 리스트를 조회합니다.
     *
     * @param approvalRequestId 결재요청 ID
     * @return 결재 상세 정보
     */
    @Operation(summary = "결재 상세정보 조회")
    @GetMapping("/{approvalRequestId}")
    public Approval getApproval(@Parameter(description = "결재요청ID") @PathVariable String approvalRequestId) {
        Approval approval = approvalService.getApproval(approvalRequestId);
        approval.setApprovalStepList(approvalService.getApprovalStepByApprovalRequestId(approvalRequestId));
        approval.setApprovalEventList(approvalEventService.getApprovalEventList(approvalRequestId));

        return approval;
    }

    /**
     * 개인화설정 - 결재선 설정 조회
     *
     * @param docType 문서 코드
     * @return 결재 경로 목록
     */
    @Operation(summary = "결재 경로 조회")
    @GetMapping("/dynamic-approval-paths/{docType}")
    public List<DynamicApprovalPath> getDynamicApprovalPath(@Parameter(description = "문서 타입") @PathVariable String docType) {
        return approvalService.getDynamicApprovalPath(docType);
    }

    /**
     * 개인화설정 - 결재선 설정 추가
     *
     * @param docType                 문서 코드
     * @param dynamicApprovalPathList 결재 경로 목록
     */
    @Operation(summary = "결재 경로 저장")
    @PostMapping("/dynamic-approval-paths/{docType}")
    public void saveDynamicApprovalPath(@Parameter(description = "문서 타입") @PathVariable String docType,
                                        @Parameter(description = "결재경로 목록") @RequestBody List<DynamicApprovalPath> dynamicApprovalPathList) {
        approvalService.saveDynamicApprovalPath(docType, dynamicApprovalPathList);
    }

    /**
     * 개인화설정 - 필수결재자 설정 목록 조회
     *
     * @param docType 문서 코드
     * @return 필수 결재자 목록
     */
    @Operation(summary = "필수 결재자 목록 조회")
    @GetMapping("/required-approval-users/{docType}")
    public List<RequiredApprovalUser> getRequiredApprovalUserList(@Parameter(description = "문서 타입") @PathVariable String docType) {
        return approvalService.getRequiredApprovalUserList(docType);
    }

    /**
     * 개인화설정 - 필수결재자 설정 저장
     *
     * @param docType                  문서 코드
     * @param requiredApprovalUserList 필수 결재자 목록
     */
    @Operation(summary = "필수 결재자 저장")
    @PostMapping("/required-approval-users/{docType}")
    public void saveRequiredApprovalUser(@Parameter(description = "문서 타입") @PathVariable String docType,
                                        @Parameter(description = "결재경로 목록") @RequestBody List<RequiredApprovalUser> requiredApprovalUserList) {
        approvalService.saveRequiredApprovalUser(docType, requiredApprovalUserList);
    }

    /**
     * 결재 경로에 사용자가 존재하는지 조회
     *
     * @param docType 문서 코드
     * @param userId  사용자 ID
     * @return 존재 여부
     */
    @Operation(summary = "결재 경로 사용자 존재 여부 체크")
    @GetMapping("/dynamic-approval-paths/{docType}/check-exists/{userId}")
    public boolean checkExistDynamicApprovalPathByUserId(@Parameter(description = "문서 타입") @PathVariable String docType,
                                                         @Parameter(description = "사용자ID") @PathVariable String userId) {
        return approvalService.checkExistDynamicApprovalPathByUserId(docType, userId);
    }

    /**
     * 재직중인 결재자 중 dynamic approval path에 포함된 결재자
     *
     * @param docType 문서 코드
     * @return 결재자 목록
     */
    @Operation(summary = "결재 경로 조회(재직중)")
    @GetMapping("/dynamic-approval-paths/{docType}/in-office")
    public List<User> getDynamicApprovalPathUserList(@Parameter(description = "문서 타입") @PathVariable String docType) {
        return approvalService.getDynamicApprovalPathUserList(docType);
    }

    /**
     * 내 결재 목록 중 상신함 목록을 조회합니다.
     *
     * @param internalApprovalSearchDto 내 결재 목록 중 상신함 조회시 파라미터 DTO
     * @return PagingResult<InternalApproval> PagingResult Entity
     */
    @Operation(summary = "상신함 목록 조회(내부 결재)")
    @GetMapping("/internal-approvals/submit")
    public PagingResult<InternalApproval> getInternalApprovalListBySubmit(@ModelAttribute InternalApprovalSearchDto internalApprovalSearchDto) {
        internalApprovalSearchDto.setUserId(Account.currentAccount().getUserId());
        return approvalService.getInternalApprovalListBySubmit(internalApprovalSearchDto);
    }

    /**
     * 내 결재 목록 중 미결함 목록을 조회합니다.
     *
     * @param internalApprovalSearchDto 내 결재 목록 중 미결함 조회시 파라미터 DTO
     * @return PagingResult<InternalApproval> PagingResult Entity
     */
    @Operation(summary = "미결함 목록 조회(내부 결재)")
    @GetMapping("/internal-approvals/not-approve")
    public PagingResult<InternalApproval> getApprovalListByNotApproved(@ModelAttribute InternalApprovalSearchDto internalApprovalSearchDto) {
        internalApprovalSearchDto.setUserId(Account.currentAccount().getUserId());
        return approvalService.getInternalApprovalListByNotApprove(internalApprovalSearchDto);
    }

    /**
     * 내 결재 목록 중 기결함 목록을 조회합니다.
     *
     * @param internalApprovalSearchDto 내 결재 목록 중 기결함 조회시 파라미터 DTO
     * @return PagingResult<InternalApproval> PagingResult Entity
     */
    @Operation(summary = "기결함 목록 조회(내부 결재)")
    @GetMapping("/internal-approvals/approved")
    public PagingResult<InternalApproval> getInternalApprovalListByApproved(@ModelAttribute InternalApprovalSearchDto internalApprovalSearchDto) {
        internalApprovalSearchDto.setUserId(Account.currentAccount().getUserId());
        return approvalService.getInternalApprovalListByApproved(internalApprovalSearchDto);
    }

    /**
     * 내 결재 목록 중 통보함 목록을 조회합니다.
     *
     * @param internalApprovalSearchDto 내 결재 목록 중 통보함 조회시 파라미터 DTO
     * @return PagingResult<InternalApproval> PagingResult Entity
     */
    @Operation(summary = "통보함 목록 조회(내부 결재)")
    @GetMapping("/internal-approvals/notice")
    public PagingResult<InternalApproval> getInternalApprovalListByNotice(@ModelAttribute InternalApprovalSearchDto internalApprovalSearchDto) {
        internalApprovalSearchDto.setUserId(Account.currentAccount().getUserId());
        return approvalService.getInternalApprovalListByNotice(internalApprovalSearchDto);
    }

    /**
     * 내부결재 문서에 대한 상세 정보를 조회합니다.
     *
     * @param approvalRequestId 결재요청 ID
     * @return 결재 상세 정보
     */
    @Operation(summary = "내부결재 문서 상세정보 조회")
    @GetMapping("/internal-approvals/{approvalRequestId}")
    public InternalApproval getInternalApproval(@Parameter(description = "결재ID") @PathVariable String approvalRequestId) {
        return this.approvalService.getInternalApproval(approvalRequestId);
    }

    /**
     * 결재 문서를 상신 취소 합니다.
     *
     * @param approvalRequestId 결재요청 ID
     */
    @Operation(summary = "내부결재 문서 상신 취소")
    @PostMapping("/internal-approvals/{approvalRequestId}/cancel")
    public void cancelInternalApproval(@Parameter(description = "결재ID", required = true) @PathVariable String approvalRequestId
            , @Parameter(description = "설명") @RequestParam String description) {

        approvalService.cancelInternalApproval(approvalRequestId, description);
    }

    /**
     * 내부 결재에 대한 결재 혹은 합의
     *
     * @param approvalRequestId 결재요청 ID
     */
    @Operation(summary = "내부결재 문서 결재 승인.(또는 합의)")
    @PostMapping("/internal-approvals/{approvalRequestId}/confirm")
    public void approveInternalApproval(@Parameter(description = "결재ID", required = true) @PathVariable String approvalRequestId
            , @Parameter(description = "설명") @RequestParam String description) {

        approvalService.confirmInternalApproval(approvalRequestId, description);
    }

    /**
     * 결재 문서를 결재 반려 합니다.
     *
     * @param approvalRequestId 결재요청 ID
     */
    @Operation(summary = "내부결재 문서 반려")
    @PostMapping("/internal-approvals/{approvalRequestId}/reject")
    public void rejectInternalApproval(@Parameter(description = "결재ID", required = true) @PathVariable String approvalRequestId
            , @Parameter(description = "설명") @RequestParam String description) {

        approvalService.rejectInternalApproval(approvalRequestId, description);
    }

    /**
     * 대리결재자를 조회합니다.
     *
     * @return 대리결재자 정보
     */
    @Operation(summary = "대리결재자 조회")
    @GetMapping("/approver-delegate")
    public ApproverDelegate getApproverDelegate() {
        return approvalService.getApproverDelegate(Account.currentAccount().getUserId());
    }

    /**
     * 대리결재자를 저장합니다.
     *
     * @param approverDelegate 대리결재자 정보
     */
    @Operation(summary = "대리결재자 저장")
    @PostMapping("/approver-delegate")
    public void saveApproverDelegate(@Parameter(description = "대리결재 정보") @RequestBody ApproverDelegate approverDelegate) {
        approvalService.saveApproverDelegate(approverDelegate);
    }

    /**
     * 대리결재자를 삭제합니다.
     */
    @Operation(summary = "대리결재자 삭제")
    @DeleteMapping("/approver-delegate")
    public void deleteApproverDelegate() {
        approvalService.deleteApproverDelegate(Account.currentAccount().getUserId());
    }

}
