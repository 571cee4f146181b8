/*
 * Drafts approval documents, routes them through their step lists and keeps the per-document-type
 * configuration that checks and reroutes those steps. submit first checks the step list against
 * the configured dynamic path and required approvers. It then builds the Approval and its body LOB
 * from the template named by the ApprovalDocument annotation and stores the LOB, the approval and
 * every step. After that it either passes the document to the external approval manager or, for
 * internal approvals, stamps step start dates and swaps in delegates before the steps are stored.
 * Internal documents then advance through confirmInternalApproval, rejectInternalApproval and
 * cancelInternalApproval, each of which needs the INPROCESS status and ends by firing the matching
 * interceptor.
 */
package com.samsung.approval.impl;

import com.samsung.approval.ApprovalService;
import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.dao.ApprovalDao;
import com.samsung.approval.dto.DefaultApprovalSearchDto;
import com.samsung.approval.dto.InternalApprovalSearchDto;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalLob;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.entity.ApproverDelegate;
import com.samsung.approval.entity.DynamicApprovalPath;
import com.samsung.approval.entity.InternalApproval;
import com.samsung.approval.entity.RequiredApprovalUser;
import com.samsung.approval.enums.ApprovalBodyType;
import com.samsung.approval.enums.ApprovalDocStatus;
import com.samsung.approval.enums.ApprovalStepType;
import com.samsung.approval.interceptor.ApprovalInterceptorExecutor;
import com.samsung.approval.knox.KnoxApprovalManager;
import com.samsung.authentication.Account;
import com.samsung.common.IdGenService;
import com.samsung.core.entity.PagingResult;
import com.samsung.core.exception.ApprovalStepException;
import com.samsung.core.exception.InternalApprovalStatusException;
import com.samsung.core.exception.KnoxApprovalException;
import com.samsung.knox.user.KnoxUserService;
import com.samsung.knox.user.entity.Employee;
import com.samsung.knox.user.util.KnoxUserTransfer;
import com.samsung.knox.util.KnoxSupport;
import com.samsung.lang.LanguageService;
import com.samsung.template.TemplateService;
import com.samsung.template.ThymeleafTemplateManager;
import com.samsung.template.VelocityTemplateManager;
import com.samsung.template.entity.Template;
import com.samsung.template.enums.TemplateEngineType;
import com.samsung.user.entity.User;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApprovalServiceImpl implements ApprovalService {

    /**
     * Written to only for the generated body at debug level and for MHT generation failures.
     */
    private static final Logger log = LogManager.getLogger(ApprovalServiceImpl.class);

    /**
     * Looks up employee records by user id so path and required-user rows can be enriched with a
     * user and an employee status.
     */
    private final KnoxUserService knoxUserService; 
    private final ApprovalDao approvalDao;
    private final IdGenService idGenService;
    /**
     * Called only from submit, and only when the document is not an internal approval.
     */
    private final KnoxApprovalManager knoxApprovalManager;
    /**
     * The Velocity manager renders any template whose engine is not THYMELEAF; the Thymeleaf
     * manager handles THYMELEAF.
     */
    private final VelocityTemplateManager velocityTemplateManager;
    private final ThymeleafTemplateManager thymeleafTemplateManager;
    /**
     * Runs hooks before and after submit, and after an internal approval is cancelled, rejected or
     * completed.
     */
    private final ApprovalInterceptorExecutor approvalInterceptorExecutor;
    /**
     * Together with languageService, resolves the localized "not in progress" message, falling
     * back to the inline default text.
     */
    private final MessageSource messageSource;
    private final LanguageService languageService;
    /**
     * Supplies stored template content under the "APPROVAL" category when the annotation names no
     * template file.
     */
    private final TemplateService templateService;
    

    /**
     * With a single constructor, Spring injects every collaborator through it.
     */
    public ApprovalServiceImpl(KnoxUserService knoxUserService
                                , ApprovalDao approvalDao
                                , IdGenService idGenService
                                , KnoxApprovalManager knoxApprovalManager
                                , VelocityTemplateManager velocityTemplateManager
                                , ThymeleafTemplateManager thymeleafTemplateManager
                                , ApprovalInterceptorExecutor approvalInterceptorExecutor
                                , MessageSource messageSource
                                , LanguageService languageService
                                , TemplateService templateService
                            ) {
        this.knoxUserService = knoxUserService;
        this.approvalDao = approvalDao;
        this.idGenService = idGenService;
        this.knoxApprovalManager = knoxApprovalManager;
        this.velocityTemplateManager = velocityTemplateManager;
        this.thymeleafTemplateManager = thymeleafTemplateManager;
        this.approvalInterceptorExecutor = approvalInterceptorExecutor;
        this.messageSource = messageSource;
        this.languageService = languageService;
        this.templateService = templateService;
    }

    /**
     * Shorthand overload: docId is passed as both the database document id and the user-facing
     * document id.
     */
    @Override
    @Transactional
    public Approval submit(final String docType, 
                           String docId, 
                           String title,
                           final ApprovalDocument approvalDocument,
                           String body, 
                           final String comments,
                           final User requester,
                           final List<ApprovalStep> stepList,
                           Object... extraData) {
        return submit(docType
                , docId
                , docId
                , title
                , approvalDocument
                , body
                , comments
                , requester
                , stepList
                , extraData);
    }
    
    /**
     * The document and its steps are persisted within one transaction. Any exception thrown here
     * is unchecked, because the method declares none, so a failure in validation, rendering, the
     * external hand-off or the after-submit hooks rolls back the inserted rows under Spring's
     * default rollback rules. The step list must hold at least one element; index 0 is handled as
     * the drafter's own step.
     */
    @Override
    @Transactional
    public Approval submit(final String docType, 
            String docId, 
            String userDocId,
            String title,
            final ApprovalDocument approvalDocument,
            String body, 
            final String comments,
            final User requester,
            final List<ApprovalStep> stepList,
            Object... extraData) {
        // Runs before any id is generated or row written, so a bad route fails with
        // ApprovalStepException and nothing is left behind; the boolean result is not used because
        // failure is signalled by the throw.
        checkVailidationApprovalStep(docType, stepList);
        
        Map<String, Object> attribs = extraDataToMap(extraData);
        // Only a Boolean TRUE value counts: passing "internalApproval", "true" as a String gives
        // false and sends the document through the external path.
        boolean isInternalApproval = Boolean.TRUE.equals(attribs.get("internalApproval"));
        //1) 결재문서 초안작성
        Approval approval = createApprovalForSubmit(docType, docId, userDocId, title, comments, stepList);
        
        //기안자 ID/Name 세팅
        approval.setRequesterId(requester.getUserId());
        // requester must be non-null; its id and name are copied onto the approval here.
        approval.setRequesterName(requester.getUserName());

        // 3. 기안문서 기안일자 세팅
        approval.setDraftDatetime(new Date());

        // 4. 기안 문서 상태 '결재중' 세팅
        approval.setStatus("1");
        
        // Stored on the document so later readers can tell which flow it follows; the fault flag
        // starts cleared.
        approval.setInternalApproval(isInternalApproval);
        approval.setApprovalFault(false);

        // The annotation decides the engine, an optional template file, the template key and
        // whether the stored body is plain HTML or MIME.
        TemplateEngineType templateEngineType = approvalDocument.templateEngine();
        String templateFile = approvalDocument.templateFile();
        String templateKey = approvalDocument.templateKey();
        String bodyType = approvalDocument.bodyType().name();

        ApprovalLob lob = new ApprovalLob();

        // An empty templateFile means the template content is read from the template store by key;
        // otherwise the file is rendered directly.
        if (StringUtils.isEmpty(templateFile)) {
            Template template = templateService.getTemplate("APPROVAL", templateKey);
            // body is replaced with the rendered result only when the caller passed an empty body;
            // a non-empty body comes back unchanged and the LOB details stay unset.
            body = setApprovalLobByContents(body, attribs, templateEngineType
                    , template.getContent(), templateKey, bodyType, lob);
        } else {
            body = setApprovalLobByFile(body, attribs, templateEngineType
                    , templateFile, bodyType, lob);
        }

        // The LOB gets its own generated id and is linked back to the approval request id that
        // createApprovalForSubmit produced.
        lob.setLobId(idGenService.getNextStringId());
        lob.setApprovalRequestId(approval.getApprovalRequestId());
        // body - raw body -> mht HTML
        log.debug(body);
        // Holds the MHT text for MIME documents, the HTML for other body types, or the caller's
        // own body.
        approval.setBody(body);

        // The server locale is set from the current account only when its server location is
        // non-empty; otherwise the approval keeps whatever value it had.
        if (!StringUtils.isEmpty(Account.currentUser().getServerLocation())) {

            approval.setServerLocale(Account.currentUser().getServerLocation());

        }

        // Hooks see the finished body and locale before anything is inserted, so changes they make
        // to the approval or steps are persisted; the LOB id is attached only after they run.
        approvalInterceptorExecutor.applyBeforeSubmit(approval, stepList, attribs);
        approval.setLobId(lob.getLobId());

        // The LOB row goes in before the approval row that refers to it by lobId.
        approvalDao.insertApprovalLob(lob);

        approvalDao.insertApproval(approval);

        // 기안상신 처리
        Date date = new Date();
        // The drafter step is marked as started and finished at the same submission instant and
        // carries the submit comment; an empty step list fails here with
        // IndexOutOfBoundsException.
        stepList.get(0).setApprovalStepFromDatetime(date);
        stepList.get(0).setFinishDate(date);
        stepList.get(0).setDescription(comments);

        // Start dates and delegate substitution are applied only to internal approvals, and before
        // the insert loop so the stored rows include them.
        if (isInternalApproval) {
            setApprovalStepFromDate(stepList);            
            setApproverDelegate(stepList);
        }

        // Each step is tied to the new request id and written with status "0", including the
        // drafter step at index 0.
        for (ApprovalStep step : stepList) {

            step.setApprovalRequestId(approval.getApprovalRequestId());
            step.setApprovalStatus("0"); 
            approvalDao.insertApprovalStep(step);
        }

        // The external hand-off happens after the local inserts; any failure is wrapped in an
        // unchecked exception, which rolls those inserts back.
        if (!isInternalApproval) {
            try {
                knoxApprovalManager.knoxSubmit(approval, stepList, approvalDocument, attribs);

            } catch (Exception e) {

                throw new KnoxApprovalException("Knox 전송 실패", e);

            }
        }

        // After-submit hooks run for both flows; their failures are wrapped the same way, so a
        // hook error also undoes the submission.
        try {
            approvalInterceptorExecutor.applyAfterSubmit(approval, stepList, attribs);
            return approval;
        } catch (Exception e) {
            throw new KnoxApprovalException("결재 후 처리 실패", e);
        }
    }

    /**
     * Renders the body from a template file when the caller gave none. THYMELEAF uses the
     * Thymeleaf manager and any other engine uses Velocity. The HTML always goes to lobDetail; for
     * the MIME body type the HTML is also converted to MHT, stored in mhtDetail and returned.
     * Example: engine VELOCITY, empty body, MIME body type gives lobDetail=HTML, mhtDetail=MHT and
     * returns the MHT. Example: a non-empty body returns that body and leaves the LOB untouched.
     */
    private String setApprovalLobByFile(String body, Map<String, Object> attribs, TemplateEngineType templateEngineType
                                       , String templateFile, String bodyType, ApprovalLob lob) {
        if (StringUtils.isEmpty(body) && templateEngineType.equals(TemplateEngineType.THYMELEAF)) {
            body = thymeleafTemplateManager.generateHtml(templateFile,attribs);
            lob.setLobDetail(body);
            // mime
            if (bodyType.equals(ApprovalBodyType.MIME.name())) {
                body = thymeleafTemplateManager.generateMht(templateFile, body);
                lob.setMhtDetail(body);
            }
        } else if (StringUtils.isEmpty(body)) { // velocity
            body = velocityTemplateManager.generateHtml(templateFile,attribs);
            lob.setLobDetail(body);
            // mime 
            if (bodyType.equals(ApprovalBodyType.MIME.name())) {
                try {
                    body = velocityTemplateManager.generateMht(templateFile, body);
                } catch (MessagingException | IOException e) {
                    log.error(e.getMessage());
                    // The checked mail and IO exceptions from MHT generation become an unchecked
                    // IllegalStateException naming the template, which aborts the surrounding
                    // submit.
                    throw new IllegalStateException("MHT 생성 실패: " + templateFile, e);
                }
                lob.setMhtDetail(body);
            }
        }
        return body;
    }
    
    /**
     * Same branching as setApprovalLobByFile, except the HTML is rendered from the stored template
     * content string. MHT generation is still identified by templateKey, because there is no file
     * name.
     */
    private String setApprovalLobByContents(String body, Map<String, Object> attribs
                                          , TemplateEngineType templateEngineType
                                          , String contents, String templateKey
                                          , String bodyType, ApprovalLob lob) {
    	
        if (StringUtils.isEmpty(body) && templateEngineType.equals(TemplateEngineType.THYMELEAF)) {
            body = thymeleafTemplateManager.generateStringToHtml(contents,attribs);
            lob.setLobDetail(body);
            // mime
            if (bodyType.equals(ApprovalBodyType.MIME.name())) {
                body = thymeleafTemplateManager.generateMht(templateKey, body);
                lob.setMhtDetail(body);
            }
        } else if (StringUtils.isEmpty(body)) { // velocity
            body = velocityTemplateManager.generateStringToHtml(contents,attribs);
            lob.setLobDetail(body);
            // mime 
            if (bodyType.equals(ApprovalBodyType.MIME.name())) {
                try {
                    body = velocityTemplateManager.generateMht(templateKey, body);
                } catch (MessagingException | IOException e) {
                    log.error(e.getMessage());
                    throw new IllegalStateException("MHT 생성 실패: " + templateKey, e);
                }
                lob.setMhtDetail(body);
            }
        }
        return body;
    }


    @Override
    public List<ApprovalStep> getApprovalStepByDocId(String docId){

        return approvalDao.getApprovalStepByDocId(docId);

    }

    @Override
    public List<ApprovalStep> getApprovalStepByApprovalRequestId(String approvalRequestId) {
        
        return approvalDao.getApprovalStepByApprovalRequestId(approvalRequestId);

    }

    @Override
    public List<Approval> getApprovalRequestIdList(Map<String, Object> conditions) {
       return approvalDao.getApprovalRequestIdList(conditions);

    }

    /**
     * Also used by the internal confirm, reject and cancel flows to read the current status,
     * document id and type before changing anything.
     */
    @Override
    public Approval getApproval(String approvalRequestId) {
        return approvalDao.selectApproval(approvalRequestId);

    }

    /**
     * Builds the in-memory draft only; nothing is stored here. The version is one above the
     * highest existing version for this docType and docId, so existing versions 1 and 2 give a new
     * version of 3. The request id is a freshly generated id passed through the support class's
     * conversion.
     */
    private Approval createApprovalForSubmit(String docType, String docId, String userDocId
                                             , String title, String comments, List<ApprovalStep> stepList) {
        
        int currentVersion = currentApprovalVersion(docType, docId);

        Approval approval = new Approval();

        approval.setApprovalRequestId(KnoxSupport.idToMisId(idGenService.getNextStringId()));
        approval.setApprovalVerSequence(currentVersion + 1);
        approval.setDocTitle(title);
        approval.setDocType(docType);
        approval.setDbDocId(docId);
        approval.setUserDocId(userDocId);
        approval.setComment(comments);
        approval.setApprovalStepList(stepList);
        approval.setDocApprovalStatusCode(ApprovalDocStatus.INPROCESS);//결재중 상태
        // A new submission always starts at revision "0".
        approval.setRevision("0");

        return approval;
    }

    private int currentApprovalVersion(final String docType, final String docNo) {
        
        return approvalDao.findMaxVersion(docType, docNo);
    }

    /**
     * Fetches the requester's employee records by id, fails with ApprovalStepException when none
     * exist, and copies the first record's server location onto the approval.
     */
    @SuppressWarnings("unused")
    private void setRequester(Approval approval) {

        Employee[] employs = knoxUserService.getKnoxEmployeesByEpId(approval.getRequesterId());
        if (ObjectUtils.isEmpty(employs)) {
        	throw new ApprovalStepException(approval.getRequesterId() + " 를 조회 할 수 없습니다. Stage Knox일 경우 사용자가 Stage Knox에 가입되어 있는지 확인해주세요.");
        }
        Employee requester = employs[0];

        approval.setServerLocale(requester.getServerLocation());
    }

    @Override
    @Transactional
    public void updateApprovalStep(ApprovalStep approvalStep) {
        
        approvalDao.updateApprovalStep(approvalStep);
    }

    @Override
    public PagingResult<Approval> getApprovalPagingList(DefaultApprovalSearchDto approvalSearchDto) {
       
        return approvalDao.getApprovalPagingList(approvalSearchDto);
    }

    /**
     * Returns the configured dynamic path for the doc type, with one employee lookup per row. A
     * row with no employee gets status "N" and text "Not Exists". Otherwise it receives the first
     * converted user and that employee's status, and only status "V" also gets the "Leave of
     * absence" text. checkVailidationApprovalStep relies on the status set here.
     */
    @Override
    public List<DynamicApprovalPath> getDynamicApprovalPath(String docType){

        List<DynamicApprovalPath> dynamicAprovalPathUserList = approvalDao.getDynamicApprovalPath(docType);

        for (DynamicApprovalPath dynamicApprovalPathUser : dynamicAprovalPathUserList) {

            Employee[] emps = knoxUserService.getKnoxEmployeesByEpId(dynamicApprovalPathUser.getUserId());

            if (emps.length == 0) {
                dynamicApprovalPathUser.setEmployeeStatus("N");
                dynamicApprovalPathUser.setEmployeeStatusTxt("Not Exists");
            } else {
                dynamicApprovalPathUser.setUser(KnoxUserTransfer.transfer(emps).get(0));
                dynamicApprovalPathUser.setEmployeeStatus(emps[0].getEmployeeStatus());
                
                if ("V".equals(emps[0].getEmployeeStatus())) {
                    dynamicApprovalPathUser.setEmployeeStatusTxt("Leave of absence");
                }
            }

        }

        return dynamicAprovalPathUserList;
    }

    /**
     * Replaces the whole path for the doc type: existing rows are deleted and each given row is
     * stamped with docType and reinserted, all in one transaction. An empty list clears the path.
     */
    @Override
    @Transactional
    public void saveDynamicApprovalPath(String docType, List<DynamicApprovalPath> dynamicApprovalPathList){

        approvalDao.deleteDynamicApprovalPath(docType);

        for (DynamicApprovalPath dynamicApprovalPath : dynamicApprovalPathList) {
            dynamicApprovalPath.setDocType(docType);
            approvalDao.insertDynamicApprovalPath(dynamicApprovalPath);
        }
    }

    /**
     * Same enrichment as getDynamicApprovalPath, applied to the required approver rows of the doc
     * type.
     */
    @Override
    public List<RequiredApprovalUser> getRequiredApprovalUserList(String docType){

        List<RequiredApprovalUser> requiredApprovalUserList = approvalDao.getRequiredApprovalUserList(docType);

        for (RequiredApprovalUser requiredApprovalUser : requiredApprovalUserList) {

            Employee[] emps = knoxUserService.getKnoxEmployeesByEpId(requiredApprovalUser.getUserId());
            if (emps.length == 0) {
                requiredApprovalUser.setEmployeeStatus("N");
                requiredApprovalUser.setEmployeeStatusTxt("Not Exists");
            } else {
                requiredApprovalUser.setUser(KnoxUserTransfer.transfer(emps).get(0));
                requiredApprovalUser.setEmployeeStatus(emps[0].getEmployeeStatus());
                
                if ("V".equals(emps[0].getEmployeeStatus())) {
                    requiredApprovalUser.setEmployeeStatusTxt("Leave of absence");
                }
            }
        }

        return requiredApprovalUserList;
    }

    /**
     * Full replacement within one transaction, as in saveDynamicApprovalPath; an empty list
     * removes every required approver for the doc type.
     */
    @Override
    @Transactional
    public void saveRequiredApprovalUser(String docType, List<RequiredApprovalUser> requiredApprovalUserList){

        approvalDao.deleteRequiredApprovalUser(docType);

        for (RequiredApprovalUser requiredApprovalUser : requiredApprovalUserList) {
            requiredApprovalUser.setDocType(docType);
            approvalDao.insertRequiredApprovalUser(requiredApprovalUser);
        }
    }

    @Override
    public boolean checkExistDynamicApprovalPathByUserId(String docType, String userId){
        return approvalDao.checkExistDynamicApprovalPathByUserId(docType, userId);
    }

    /**
     * Returns only path users whose first employee record has status "B", in configured order.
     * Rows with no employee or any other status are dropped silently.
     */
    @Override
    public List<User> getDynamicApprovalPathUserList(String docType){
        List<DynamicApprovalPath> dynamicAprovalPathUserList = approvalDao.getDynamicApprovalPath(docType);
        List<User> dynamicApprovalPathUserList = new ArrayList<>(0);
        for (DynamicApprovalPath dynamicApprovalPathUser : dynamicAprovalPathUserList) {

            Employee[] emps = knoxUserService.getKnoxEmployeesByEpId(dynamicApprovalPathUser.getUserId());

            if (emps.length != 0) {
                if ("B".equals(emps[0].getEmployeeStatus())) { 
                    dynamicApprovalPathUserList.add(KnoxUserTransfer.transfer(emps).get(0));
                }
            }
            
        }

        return dynamicApprovalPathUserList;
    }

    @Override
    public PagingResult<InternalApproval> getInternalApprovalListBySubmit(InternalApprovalSearchDto internalApprovalSearchDto){

        return approvalDao.getInternalApprovalListBySubmit(internalApprovalSearchDto);
    }

    @Override
    public PagingResult<InternalApproval> getInternalApprovalListByNotApprove(InternalApprovalSearchDto internalApprovalSearchDto){

        return approvalDao.getInternalApprovalListByNotApprove(internalApprovalSearchDto);
    }

    @Override
    public PagingResult<InternalApproval> getInternalApprovalListByApproved(InternalApprovalSearchDto internalApprovalSearchDto){

        return approvalDao.getInternalApprovalListByApproved(internalApprovalSearchDto);
    }

    @Override
    public PagingResult<InternalApproval> getInternalApprovalListByNotice(InternalApprovalSearchDto internalApprovalSearchDto){

        return approvalDao.getInternalApprovalListByNotice(internalApprovalSearchDto);
    }
    
    @Override
    public InternalApproval getInternalApproval(String approvalRequestId){
        return approvalDao.getInternalApproval(approvalRequestId);
    }

    /**
     * Cancels an internal approval that is still INPROCESS; any other status throws the localized
     * InternalApprovalStatusException before anything is written. The document is set to
     * CANCELLED. The step at sequence 0 is then updated with status "9", CANCEL type, the
     * description and the current user as actor, and finally the cancel hook runs.
     */
    @Override
    @Transactional
    public void cancelInternalApproval(final String approvalRequestId, final String description) {
        
        Approval approvalInfo = getApproval(approvalRequestId);

        //결재중 체크 
        if (!ApprovalDocStatus.INPROCESS.equals(approvalInfo.getDocApprovalStatusCode())) {
            throw new InternalApprovalStatusException(messageSource.getMessage("sdl.internalapproval.message.notInprogressStatus", null, "결재 진행중 상태가 아닙니다.", languageService.getCurrentLocale()));
        }

        //1. 결재 결재상신취소로 업데이트 
        Approval approval = new Approval();

        // A fresh Approval carrying only the fields to change is passed to the update, not the
        // loaded approvalInfo; the document id and type are copied so the hooks can identify the
        // document.
        approval.setApprovalRequestId(approvalRequestId); 
        approval.setDbDocId(approvalInfo.getDbDocId());
        approval.setDocApprovalStatusCode(ApprovalDocStatus.CANCELLED); 
        approval.setLastModrId(Account.currentAccount().getUserId());
        approval.setDocType(approvalInfo.getDocType());
        
        approvalDao.updateInternalApproval(approval);

        //2. 결재 스탭 결재상신취소로 업데이트 
        ApprovalStep approvalStep = new ApprovalStep();

        approvalStep.setApprovalRequestId(approvalRequestId);
        approvalStep.setApprovalStepSequence(0);
        approvalStep.setApprovalPersonId(Account.currentAccount().getUserId());
        approvalStep.setApprovalStatus("9");
        approvalStep.setDescription(description);
        approvalStep.setFinishDate(new Date());
        approvalStep.setApprovalStepType(ApprovalStepType.CANCEL);

        approvalDao.updateInternalApprovalStep(approvalStep);  

        internalApprovalAfterProcessing(approval);
    }

    /**
     * Records the current user's approval and advances the route. The current step sequence is
     * read first, then the status is checked, and the current step is written with status "1". If
     * no unapproved steps remain, the document becomes COMPLETED, notice steps are closed and the
     * completion hook fires.
     */
    @Override
    @Transactional
    public void confirmInternalApproval(final String approvalRequestId, final String description){

        Approval approvalInfo = getApproval(approvalRequestId);
        int currentStepSequence = approvalDao.getCurrentStepSequence(approvalRequestId);
        
        //결재중 체크 
        if (!ApprovalDocStatus.INPROCESS.equals(approvalInfo.getDocApprovalStatusCode())) {
            throw new InternalApprovalStatusException(messageSource.getMessage("sdl.internalapproval.message.notInprogressStatus", null, "결재 진행중 상태가 아닙니다.", languageService.getCurrentLocale()));
        }

        //1. 결재 스탭 정보 업데이트
        ApprovalStep approvalStep = new ApprovalStep();
        
        approvalStep.setApprovalRequestId(approvalRequestId);
        approvalStep.setApprovalStepSequence(currentStepSequence);
        approvalStep.setApprovalPersonId(Account.currentAccount().getUserId());
        approvalStep.setApprovalStatus("1");
        approvalStep.setDescription(description);
        approvalStep.setFinishDate(new Date());
            
        approvalDao.updateInternalApprovalStep(approvalStep);

        List<ApprovalStep> notApproveStepList = approvalDao.getNotApproveStepList(approvalRequestId);

        if (notApproveStepList.isEmpty()) {
            //2. 결재 완료 처리 

            Approval approval = new Approval();

            approval.setApprovalRequestId(approvalRequestId);
            approval.setDbDocId(approvalInfo.getDbDocId());
            approval.setDocApprovalStatusCode(ApprovalDocStatus.COMPLETED);
            approval.setLastModrId(Account.currentAccount().getUserId());
            approval.setDocType(approvalInfo.getDocType());
            //문서 완료처리
            approvalDao.updateInternalApproval(approval);
            //참조자 결재처리
            approvalDao.updateInternalApprovalNoticeStep(approvalRequestId);
            
            internalApprovalAfterProcessing(approval);
        } else {
            //3. 다음 결재자 상태 업데이트 해주기 
            int nextStepSequence = notApproveStepList.get(0).getApprovalStepSequence();
            
            // Each pending step sharing the next sequence is activated, so a parallel group starts
            // together, with status "0" and a start date of now.
            if (currentStepSequence != nextStepSequence) {
                
                //다음 결재자 상태 업데이트 처리 
                for (ApprovalStep nextStep : notApproveStepList) {
                    
                    if (nextStepSequence == nextStep.getApprovalStepSequence()) {
                        
                        ApprovalStep nextApprovalStep = new ApprovalStep();
                        
                        nextApprovalStep.setApprovalRequestId(approvalRequestId);
                        nextApprovalStep.setApprovalStepSequence(nextStepSequence);
                        nextApprovalStep.setApprovalPersonId(nextStep.getApprovalPersonId());
                        nextApprovalStep.setApprovalStatus("0");
                        nextApprovalStep.setApprovalStepFromDatetime(new Date()); //결재자 단계 from date
                            
                        approvalDao.updateInternalApprovalStep(nextApprovalStep);
                    }
                }
            }
        }
    }

    /**
     * Rejects an INPROCESS internal approval. The document becomes REJECTED, and the current
     * sequence's step is written with status "2", REJECT type, the description and the current
     * user, after which the reject hook fires. Other pending steps are not touched here.
     */
    @Override
    @Transactional
    public void rejectInternalApproval(final String approvalRequestId, final String description){
        
        Approval approvalInfo = getApproval(approvalRequestId);
        int currentStepSequence = approvalDao.getCurrentStepSequence(approvalRequestId);

        //결재중 체크 
        if (!ApprovalDocStatus.INPROCESS.equals(approvalInfo.getDocApprovalStatusCode())) {
            throw new InternalApprovalStatusException(messageSource.getMessage("sdl.internalapproval.message.notInprogressStatus", null, "결재 진행중 상태가 아닙니다.", languageService.getCurrentLocale()));
        }

        //1. 결재 문서 상태 업데이트 
        Approval approval = new Approval();

        approval.setApprovalRequestId(approvalRequestId); 
        approval.setDbDocId(approvalInfo.getDbDocId());
        approval.setDocApprovalStatusCode(ApprovalDocStatus.REJECTED);
        approval.setLastModrId(Account.currentAccount().getUserId());
        approval.setDocType(approvalInfo.getDocType());
        
        approvalDao.updateInternalApproval(approval);

        //2. 결재자 -> 반려

        ApprovalStep approvalStep = new ApprovalStep();
    
        approvalStep.setApprovalRequestId(approvalRequestId); 
        approvalStep.setApprovalStepSequence(currentStepSequence);
        approvalStep.setApprovalPersonId(Account.currentAccount().getUserId());
        approvalStep.setApprovalStatus("2");
        approvalStep.setDescription(description);
        approvalStep.setFinishDate(new Date());
        approvalStep.setApprovalStepType(ApprovalStepType.REJECT);

        approvalDao.updateInternalApprovalStep(approvalStep);  

        internalApprovalAfterProcessing(approval);
    }

    @Override
    public ApproverDelegate getApproverDelegate(String userId){

        return approvalDao.getApproverDelegate(userId);
    }

    /**
     * Upsert keyed by the logged-in user: any userId already on the argument is overwritten with
     * the current account's id before the update or insert is chosen.
     */
    @Override
    @Transactional
    public void saveApproverDelegate(ApproverDelegate approverDelegate){
        
        String userId = Account.currentAccount().getUserId();
        boolean existsApproverDelegate = approvalDao.checkExistsApproverDelegate(userId);

        approverDelegate.setUserId(userId); 

        if (existsApproverDelegate) {
            approvalDao.updateApproverDelegate(approverDelegate);
        } else {
            approvalDao.insertApproverDelegate(approverDelegate);
        }
    }

    @Override
    @Transactional
    public void deleteApproverDelegate(String userId){
       
        approvalDao.deleteApproverDelegate(userId);
    }

    /**
     * Returns true or throws ApprovalStepException. First, each dynamic path entry whose employee
     * status is "B" must match some step with the same step type and person id; entries with any
     * other status, including "N" and "V", are skipped. Second, each required approver must appear
     * as the person of some step, whatever its type. Example: the path has X at status "B" and Y
     * at status "V", and the steps include X with the same type. That passes, because Y is
     * ignored.
     */
    private boolean checkVailidationApprovalStep(final String docType, final List<ApprovalStep> stepList){

        List<DynamicApprovalPath> dynamicApprovalPathList = getDynamicApprovalPath(docType);

        // Starting at true means a doc type with no configured path, or only non-"B" entries,
        // passes this check.
        boolean dynamicPathChecked = true;

        for (DynamicApprovalPath dynamicApprovalPath : dynamicApprovalPathList) {

            if ("B".equals(dynamicApprovalPath.getEmployeeStatus())) {
                dynamicPathChecked = false;

                for (ApprovalStep step : stepList) {
                    
                    if (dynamicApprovalPath.getApprovalStepType().equals(step.getApprovalStepType()) 
                        && dynamicApprovalPath.getUserId().equals(step.getApprovalPersonId())) {
                        dynamicPathChecked = true;
                        break;
                    }
                }

                if (!dynamicPathChecked) {
                    break;
                }
            }
            
        }

        if (!dynamicPathChecked) {
            throw new ApprovalStepException("기본 결재 경로 오류.");
        }

        List<RequiredApprovalUser> requiredApprovalUserList = getRequiredApprovalUserList(docType);
        // Starting at true lets a doc type with no required approvers pass; the first missing
        // approver ends the loop and fails.
        boolean requiredUserCheckd = true;

        for (RequiredApprovalUser requiredApprovalUser : requiredApprovalUserList) {

            requiredUserCheckd = false;

            for (ApprovalStep step : stepList) {

                if (requiredApprovalUser.getUserId().equals(step.getApprovalPersonId())) {
                    requiredUserCheckd = true;
                    break;
                }
            }

            if (!requiredUserCheckd) {
                break;
            }
        }

        if (!requiredUserCheckd) {
            throw new ApprovalStepException("필수 결재자 결재 경로 오류.");
        }

        return true;
    }

    /**
     * Dispatches the hook for the status just written; any status other than CANCELLED, REJECTED
     * or COMPLETED triggers no hook.
     */
    private void internalApprovalAfterProcessing(final Approval approval) {

        if (ApprovalDocStatus.CANCELLED == approval.getDocApprovalStatusCode()){
            //상신취소 인터셉터 처리 
            approvalInterceptorExecutor.applyAfterInternalApprovalCancel(approval);

        } else if (ApprovalDocStatus.REJECTED == approval.getDocApprovalStatusCode()){
            //반려 인터셉터 처리 
            approvalInterceptorExecutor.applyAfterInternalApprovalReject(approval);
        } else if (ApprovalDocStatus.COMPLETED == approval.getDocApprovalStatusCode()){

            //승인완료 인터셉터 처리
            approvalInterceptorExecutor.applyAfterInternalApprovalCompleted(approval);

        }
    }

    /**
     * Stamps a start date on the steps that are active straight after submission, walking the list
     * in order with a counter that is incremented at the end of each pass. The drafter at sequence
     * 0 and notification steps are passed over. A parallel step is stamped only while its sequence
     * equals the counter. The decrement cancels the next increment, so further members of the same
     * sequence also match. Any other type is stamped and ends the walk. Example: [drafter 0,
     * parallel 1, parallel 1, parallel 2] stamps both sequence-1 steps and stops at sequence 2,
     * because 2 does not equal 1. Example: [drafter 0, serial 1, serial 2] stamps only the first
     * serial step.
     */
    private void setApprovalStepFromDate(List<ApprovalStep> approvalStepList) {

        Date newDate = new Date();
        int currStepSeq = 0;
        boolean stepChecked = false;
        for (ApprovalStep approvalStep : approvalStepList) {

            if (approvalStep.getApprovalStepSequence() == 0) {
                //기안
	        } else if (ApprovalStepType.NOTIFICATION.equals(approvalStep.getApprovalStepType())) {
	            //참조
	        } else if (ApprovalStepType.PARALLEL_AGREEMENT.equals(approvalStep.getApprovalStepType())
	                || ApprovalStepType.PARALLEL_APPROVAL.equals(approvalStep.getApprovalStepType()) ) {

                if (currStepSeq == approvalStep.getApprovalStepSequence()){
                    approvalStep.setApprovalStepFromDatetime(newDate);
                    currStepSeq--;
                } else {
                    stepChecked = true;
                }

            } else {
                //그외 타입
                approvalStep.setApprovalStepFromDatetime(newDate);
                stepChecked = true;
            }

            if (stepChecked){
                break;
            }

            currStepSeq++;
        }
    }

    /**
     * For every non-drafter step with a registered delegate, the original approver's id, name,
     * company, department and position move into the origin fields and are replaced by the
     * delegator's. Lookup is one level deep, since the delegator's own delegate is not consulted.
     */
    private void setApproverDelegate(List<ApprovalStep> approvalStepList) {

        ApproverDelegate approverDelegate = null;

        for (ApprovalStep approvalStep : approvalStepList) {

            if (approvalStep.getApprovalStepSequence() == 0) {
                continue;
            }

            approverDelegate = approvalDao.getApproverDelegate(approvalStep.getApprovalPersonId());

            if (approverDelegate != null) {                

                approvalStep.setOriginPersonId(approvalStep.getApprovalPersonId());
                approvalStep.setOriginPersonName(approvalStep.getApprovalPersonName());
                approvalStep.setOriginPersonCompanyName(approvalStep.getApprovalPersonCompanyName());
                approvalStep.setOriginPersonDeptName(approvalStep.getApprovalPersonDeptName());
                approvalStep.setOriginPersonPositionName(approvalStep.getApprovalPersonPositionName());

                approvalStep.setApprovalPersonId(approverDelegate.getDelegatorId());
                approvalStep.setApprovalPersonName(approverDelegate.getDelegatorName());
                approvalStep.setApprovalPersonCompanyName(approverDelegate.getDelegatorCompanyName());
                approvalStep.setApprovalPersonDeptName(approverDelegate.getDelegatorDeptName());
                approvalStep.setApprovalPersonPositionName(approverDelegate.getDelegatorPositionName());
            }
        }
    }

    /**
     * Accepts either a single Map, which is returned as the same instance so changes made by the
     * hooks show up in the caller's map, or alternating key and value arguments. An odd argument
     * count throws IllegalArgumentException. Keys must be Strings or the cast fails with
     * ClassCastException. Example: ("internalApproval", true, "x", 1) gives two entries. An empty
     * array gives an empty map.
     */
    private Map<String, Object> extraDataToMap(Object[] extraData) {

        if (extraData.length == 1 && extraData[0] instanceof Map) {

            return (Map<String, Object>) extraData[0];

        } else if (extraData.length % 2 == 1) {

            throw new IllegalArgumentException("ExtraData must be in key1,value1,key2,value2,key3,value3,... format.");

        } else {

            // Example sizing: four arguments give an initial capacity of 4*2/3+1 = 3 for the two
            // pairs.
            Map<String, Object> out = new HashMap<>(extraData.length * 2 / 3 + 1);           
            for (int i = 0; i < extraData.length; i += 2) {
                out.put((String) extraData[i], extraData[i + 1]);
            }
            return out;
        }
    }

}
